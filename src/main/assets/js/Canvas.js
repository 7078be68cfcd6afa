// Draws the route on the floor SVG of the page. The page holds the SVG, then the markerPoint
// template, then this script. Coordinates are SVG user units (the floor maps are 744 x 744).
var canvas = (function () {
    var NS = 'http://www.w3.org/2000/svg';

    function svg() {
        return document.getElementsByTagName('svg')[0];
    }

    // One group per drawn item, created on first use, so a new call replaces the old drawing.
    function layer(id) {
        var g = document.getElementById(id);
        if (!g) {
            g = document.createElementNS(NS, 'g');
            g.setAttribute('id', id);
            svg().appendChild(g);
        }
        return g;
    }

    // The template's pin tip sits at about (3.4, 24.8) after its 0.024 scale.
    function marker(id, x, y, color) {
        var template = document.getElementById('markerPoint').innerHTML;
        layer(id).innerHTML = template.replace('{x}', x - 3.4).replace('{y}', y - 24.8)
            .replace('fill:#ff0000', 'fill:' + color);
    }

    return {
        startPoint: function (x, y) {
            marker('startMarker', x, y, '#ff0000');
        },
        endPoint: function (x, y) {
            marker('endMarker', x, y, '#1565c0');
        },
        // Takes any number of [x, y] points and draws them as one line.
        pathHilight: function () {
            var points = [];
            for (var i = 0; i < arguments.length; i++) {
                points.push(arguments[i][0] + ',' + arguments[i][1]);
            }
            var line = document.createElementNS(NS, 'polyline');
            line.setAttribute('points', points.join(' '));
            line.setAttribute('style', 'fill:none;stroke:#1565c0;stroke-width:8;stroke-linecap:round;stroke-linejoin:round');
            var g = layer('pathLayer');
            // Below the markers, which are drawn first.
            svg().insertBefore(g, document.getElementById('startMarker'));
            g.innerHTML = '';
            g.appendChild(line);
        },
        // Absolute angle in degrees about (cx, cy); tells the app when done.
        rotate: function (angle, cx, cy) {
            var s = svg();
            s.style.transformOrigin = cx + 'px ' + cy + 'px';
            s.style.transform = 'rotate(' + angle + 'deg)';
            if (window.Android) {
                window.Android.rotationComplete();
            }
        }
    };
})();
