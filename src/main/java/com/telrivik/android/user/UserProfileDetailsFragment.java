/*
 * Shows the user's profile fields, read from default shared preferences, and lets the user choose
 * a new photo from the camera or the gallery and save the edits through the profile Model. A tap
 * on the photo opens MyProfilePhotoDialogFragment, and the choice reaches onAddTypeSelected, which
 * starts the camera or gallery activity. onActivityResult then records the chosen image in
 * mCurrentPhotoPath and previews it with Picasso. Saving sends the text fields first and, when a
 * photo was chosen, uploads it in a separate request; successful replies write the new values back
 * to preferences. The host activity must implement FragmentManagerListener and be a MainActivity.
 */
package com.telrivik.android.user;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrivik.android.R;
import com.telrivik.android.app.MainActivity;
import com.telrivik.android.app.myprofile.MyProfileFragment;
import com.telrivik.android.app.myprofile.MyProfilePhotoDialogFragment;
import com.telrivik.android.utils.AssetsLoader;
import com.telrivik.android.utils.Utils;
import com.telrivik.android.utils.api.OnDataFailureListener;
import com.telrivik.android.utils.api.OnDataReceivedListener;
import com.telrivik.android.utils.interfaces.FragmentManagerListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class UserProfileDetailsFragment extends Fragment implements OnDataFailureListener, OnDataReceivedListener<String>, MyProfilePhotoDialogFragment.OnAddTypeSelectedListener {

	/**
	 * Set in onAttach and used only by doLogout to report the logout and swap screens.
	 */
	public FragmentManagerListener mFMListener;

	private ImageView mPhoto;
	private TextView mFirstName;
	private TextView mLastName;
	private TextView mDescription;
	private TextView mPosition;

	public Button mSaveBtn;

	/**
	 * Request codes for startActivityForResult and setTargetFragment; onActivityResult switches on
	 * the first two, so all three must stay distinct.
	 */
	private static final int REQUEST_TAKE_PHOTO = 100;
	private static final int REQUEST_SELECT_PHOTO = 200;
	private static final int REQUEST_CHOOSE_ADD_TYPE = 4;
	private static final String SAVED_CAMERA_PHOTO_PATH = "SAVED_CAMERA_PHOTO_PATH";

	/**
	 * Image picked for upload, held as a "file:" or "content:" URI string; while it is empty,
	 * updateProfile sends only the text fields.
	 */
	private String mCurrentPhotoPath = "";
	/**
	 * The file the camera is asked to write. It becomes mCurrentPhotoPath only when the camera
	 * returns a photo.
	 */
	private String mCameraPhotoPath = "";
	/**
	 * Remote image chosen in createViews and shown in onActivityCreated; it stays empty when
	 * neither preference holds a URL.
	 */
	private String mPhotoUrl = "";

	/**
	 * Values matched in onAddTypeSelected to start the camera or the gallery; any other value does
	 * nothing.
	 */
	public interface AddTypes {
		int TYPE_PHOTO = 1;
		int TYPE_GALLERY = 2;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {
			// The cast fails at attach time, so a host without the interface breaks at once and
			// not at the first logout.
			mFMListener = (FragmentManagerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " musi implementować FragmentManagerListener człowieniu");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_myprofile, container, false);
		createViews(view);

		return view;
	}

	public void createViews(ViewGroup view) {

		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		mFirstName = (TextView) view.findViewById(R.id.firstName);
		mLastName = (TextView) view.findViewById(R.id.lastName);
		mDescription = (TextView) view.findViewById(R.id.description);
		mPosition = (TextView) view.findViewById(R.id.position);
		mSaveBtn = (Button) view.findViewById(R.id.saveProfile);
		mPhoto = (ImageView) view.findViewById(R.id.photo);

		// Missing keys default to empty strings, so a profile that was never saved shows blank
		// fields.
		mFirstName.setText(Utils.parseText(mPreferences.getString("com.telrivik.android.oriflamelondon2015.PROFILE_FIRSTNAME", "")));
		mLastName.setText(Utils.parseText(mPreferences.getString("com.telrivik.android.oriflamelondon2015.PROFILE_LASTNAME", "")));
		mPosition.setText(Utils.parseText(mPreferences.getString("com.telrivik.android.oriflamelondon2015.PROFILE_HEADLINE", "")));
		mDescription.setText(Utils.parseText(mPreferences.getString("com.telrivik.android.oriflamelondon2015.PROFILE_DESCRIPTION", "")));

        // The profile image key wins over the second URL key; only when both are empty is the
        // photo cleared and mPhotoUrl left empty.
        if(!mPreferences.getString("com.telrivik.android.oriflamelondon2015.PROFILE_IMAGE_URL", "").isEmpty()) {
            mPhotoUrl = mPreferences.getString("com.telrivik.android.oriflamelondon2015.PROFILE_IMAGE_URL", "");
        } else if(!mPreferences.getString("com.telrivik.android.oriflamelondon2015.LINKEDIN_URL", "").isEmpty()) {
            mPhotoUrl = mPreferences.getString("com.telrivik.android.oriflamelondon2015.LINKEDIN_URL", "");
        } else {
            mPhoto.setImageDrawable(null);
        }
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((MainActivity) getActivity()).setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		attachEvents();

		// Runs after createViews, so mPhotoUrl already holds the URL chosen from preferences.
		if (!mPhotoUrl.equals("")) {
			AssetsLoader.getImageLoader(getActivity()).DisplayImage(mPhotoUrl, mPhoto);
		} else {
			mPhoto.setImageDrawable(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, including REQUEST_CHOOSE_ADD_TYPE, are ignored here.
		switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				if (resultCode == Activity.RESULT_OK) {
					// The camera writes to the file named before launch, so the path comes from
					// mCameraPhotoPath (restored in onCreate after recreation), not from the
					// returned intent.
					mCurrentPhotoPath = mCameraPhotoPath;
					if (mCurrentPhotoPath != null) {
						setPhotoFromURI(Uri.parse(mCurrentPhotoPath));
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_cancelled), Toast.LENGTH_SHORT).show();
				}
				break;
			case REQUEST_SELECT_PHOTO:
				if (resultCode == Activity.RESULT_OK) {
					// Replaces mCurrentPhotoPath with the picked image's location before the
					// preview loads.
					getPhotoNameAndPath(data.getData());
					if (mCurrentPhotoPath != null) {
						setPhotoFromURI(Uri.parse(mCurrentPhotoPath));
					}
				} else if (resultCode == Activity.RESULT_CANCELED) {
					Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_cancelled), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	private void setPhotoFromURI(Uri uri) {
		// Picasso loads in the background, so the preview can appear after this method returns.
		Picasso.with(getActivity()).load(uri).into(mPhoto);
	}

	/**
	 * Starts from the picked URI string, then asks the content resolver for the DATA column and,
	 * if the first row has a non-null path, uses that path instead. A bare path gets a "file:"
	 * prefix so Uri.parse and the upload see a scheme. Example: a content URI resolving to
	 * /sdcard/DCIM/a.jpg ends as file:/sdcard/DCIM/a.jpg, while a null cursor or zero rows keeps
	 * the content URI unchanged.
	 */
	private void getPhotoNameAndPath(Uri selectedImage) {
		mCurrentPhotoPath = selectedImage.toString();
		String[] filePathColumn = {MediaStore.Images.Media.DATA};
		Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				if (picturePath != null) {
					mCurrentPhotoPath = picturePath;
				}
			}
			// Closed only inside the null check, because a null cursor has nothing to release.
			cursor.close();
		}
		if (!mCurrentPhotoPath.startsWith("file:") && !mCurrentPhotoPath.startsWith("content:")) {
			mCurrentPhotoPath = "file:" + mCurrentPhotoPath;
		}
	}

	private void attachEvents() {

		mPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The child fragment manager ties the dialog to this fragment's lifetime.
				FragmentManager fm = getChildFragmentManager();
				MyProfilePhotoDialogFragment photoDialogFragment = new MyProfilePhotoDialogFragment();
				// Registers this fragment as the dialog's target under REQUEST_CHOOSE_ADD_TYPE.
				photoDialogFragment.setTargetFragment(UserProfileDetailsFragment.this, REQUEST_CHOOSE_ADD_TYPE);
				photoDialogFragment.show(fm, "");
			}
		});


		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only first and last name are required; position and description may be saved
				// empty.
				if ((mFirstName.getText().toString().length() > 0) && (mLastName.getText().toString().length() > 0)) {

					updateProfile();
				} else {

					Toast.makeText(getActivity(), getString(R.string.error_toast_add_profile_data), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Text update and photo upload are separate requests with separate listeners, so either can
	 * succeed without the other and their toasts may arrive in any order.
	 */
	private void updateProfile() {
		final com.telrivik.android.app.myprofile.Model mProfile = new com.telrivik.android.app.myprofile.Model(getActivity());
		mProfile.updateProfile(mFirstName.getText().toString(), mLastName.getText().toString(), mPosition.getText().toString(), mDescription.getText().toString(), this, this);

		if (!mCurrentPhotoPath.isEmpty()) {
			// The encoded result of the chosen path, not the path itself, is what gets uploaded.
			String file = Utils.encode(getActivity(), mCurrentPhotoPath);
			mProfile.uploadPhoto(file, new OnDataReceivedListener<String>() {

						@Override
						public void onDataReceived(String response) {
						// The reply can arrive after the fragment has detached, when getActivity()
						// is null and the preference and toast calls would fail.
						if (getActivity() == null) {
							return;
						}
						SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
						// Stores the local image URI under the image key, so the next createViews
						// shows that local file as mPhotoUrl.
						mPreferences.edit().putString("com.telrivik.android.oriflamelondon2015.PROFILE_IMAGE_URL", mCurrentPhotoPath).apply();
						Toast.makeText(getActivity(), getString(R.string.profile_photo_upload_success), Toast.LENGTH_SHORT).show();
					}
				}, new OnDataFailureListener() {
						@Override
							public void onFailure(com.telrivik.android.utils.api.Error error) {
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), getString(R.string.profile_photo_upload_failed), Toast.LENGTH_SHORT).show();
					}
				});
		}
	}

	@Override
	public void onFailure(com.telrivik.android.utils.api.Error error) {

		// The user may have left this screen before the reply arrived.
		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), getString(R.string.profile_update_failed), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDataReceived(String response) {

		if (getActivity() == null) {
			return;
		}
		Toast.makeText(getActivity(), getString(R.string.profile_update_success), Toast.LENGTH_SHORT).show();

		// Preferences change only after the server confirms, so after a failed save createViews
		// reloads the old values.
		SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mPreferences.edit()
				.putString("com.telrivik.android.oriflamelondon2015.PROFILE_FIRSTNAME", mFirstName.getText().toString())
				.putString("com.telrivik.android.oriflamelondon2015.PROFILE_LASTNAME", mLastName.getText().toString())
				.putString("com.telrivik.android.oriflamelondon2015.PROFILE_HEADLINE", mPosition.getText().toString())
				.putString("com.telrivik.android.oriflamelondon2015.PROFILE_DESCRIPTION", mDescription.getText().toString())
				.apply();

		// Does nothing here; as a public method it can be overridden by a subclass to react to a
		// successful save.
		actionAfterSave();
	}

	public void actionAfterSave() {

		//nie rób nic.
	}

	@Override
	public void onAddTypeSelected(int addType) {

		switch (addType) {
			case AddTypes.TYPE_PHOTO:
				startCamera();
				break;
			case AddTypes.TYPE_GALLERY:
				openGallery();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		if (savedInstanceState != null) {
			// Restores the camera target path, which would otherwise be lost if the activity was
			// destroyed while the camera app was in front.
			mCameraPhotoPath = savedInstanceState.getString(SAVED_CAMERA_PHOTO_PATH, "");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// The camera may still be writing this file while the screen is recreated.
		outState.putString(SAVED_CAMERA_PHOTO_PATH, mCameraPhotoPath);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.social, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean mToReturn = false;

		if (item.getItemId() == R.id.logout) {
			// doLogout runs only when showLogoutAlert invokes this Runnable.
			User.showLogoutAlert(getActivity(), new Runnable() {
				public void run() {
					doLogout();
				}
			});

			// The item counts as handled as soon as the alert is shown, before the user answers.
			mToReturn = true;
		} else {
			mToReturn = super.onOptionsItemSelected(item);
		}

		return mToReturn;
	}

	private void doLogout() {
		// Clears the user first, then reports the logout, then replaces this screen with
		// MyProfileFragment.
		User.logout(getActivity());
		mFMListener.onLogOut();
		mFMListener.replaceWithFragment(new MyProfileFragment());
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_SELECT_PHOTO);
	}

	private void startCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// When no app can take pictures, the tap does nothing and shows no message.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();

			} catch (IOException ex) {
				// On failure photoFile stays null, so the branch below shows the capture error
				// toast instead of launching the camera.
				ex.printStackTrace();
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// EXTRA_OUTPUT tells the camera to write the full image to this file rather than
				// return it in the result intent.
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			} else {
				Toast.makeText(getActivity(), getResources().getString(R.string.photo_capture_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		long timeStamp = System.currentTimeMillis();
		// Names follow JPEG_<milliseconds>.jpg in the public Pictures directory; two calls within
		// the same millisecond would produce the same name.
		String imageFileName = "JPEG_" + timeStamp + ".jpg";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		File image = new File(storageDir, imageFileName);

		// The "file:" prefix lets onActivityResult pass this string to Uri.parse; only the name is
		// set here, the file itself is not created.
		mCameraPhotoPath = "file:" + image.getAbsolutePath();
		return image;
	}
}
