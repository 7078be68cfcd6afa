package com.telrivik.android.entities;

/**
 * This is a holder for all items of the navigation drawer. Specifies the title, the icon resource
 * id and the corresponding fragment that should be displayed on click
 */
public class DrawerItem {

    /**
     * Sentinel meaning the item shows no count. It is also the default value of mCount.
     */
    public static int NO_COUNT = -1;

    private String mTitle;
    private int mIconResource;
    private Class<?> mCorrespondingFragment;
    private int mCount = NO_COUNT;

    /**
     * Instantiates a new Drawer item.
     *
     * @param title                 the title that should show up in the drawer
     * @param iconResource          the icon resource id for the corresponding fragment
     * @param correspondingFragment the corresponding fragment that should be shown on click
     */
    public DrawerItem(String title, int iconResource, Class<?> correspondingFragment) {
        this.mTitle = title;
        this.mIconResource = iconResource;
        this.mCorrespondingFragment = correspondingFragment;
    }

    /**
     * Same as the three-argument constructor but also sets a count. Passing NO_COUNT gives the
     * same result as the shorter form.
     */
    public DrawerItem(String title, int iconResource, Class<?> correspondingFragment, int count) {
        this(title, iconResource, correspondingFragment);
        this.mCount = count;
    }

    /**
     * Gets title.
     *
     * @return the title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Gets icon resource.
     *
     * @return the icon resource
     */
    public int getIconResource() {
        return mIconResource;
    }

    /**
     * Gets corresponding fragment.
     *
     * @return the corresponding fragment
     */
    public Class<?> getCorrespondingFragment() {
        return mCorrespondingFragment;
    }

    /**
     * Gets count.
     *
     * @return the count
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Sets count.
     *
     * @param count the count
     */
    public void setCount(int count) {
        // Pass NO_COUNT to go back to showing no count.
        mCount = count;
    }
}
