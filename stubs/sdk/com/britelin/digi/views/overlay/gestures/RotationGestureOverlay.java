// Stand-in for the maker's map library (com.britelin.digi.views.overlay.gestures.RotationGestureOverlay): the
// callers only declare fields of this type; the map is not rotated.
package com.britelin.digi.views.overlay.gestures;

import com.britelin.digi.views.overlay.Overlay;

public class RotationGestureOverlay extends Overlay {
}
