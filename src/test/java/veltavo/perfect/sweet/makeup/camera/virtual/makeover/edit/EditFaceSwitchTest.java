/*
 * The test seeds the face detector's results through the static UIVenusJNI.photoFaces list, then
 * reuses EditFlowTest's helpers to add a photo row, walk from home through the picker into the
 * editor, tap views and wait on background work. It finds the switcher dialog's face button by its
 * position in the view tree. It then checks that the choice reaches the image state's
 * selectedFaceIndex in StatusManager and the face rect in EditSettingHolder.CURRENT.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIVenusJNI;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import editsetting.EditSettingHolder;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity.EditViewActivity;

/**
 * The editor on a photo of two people: its switch-face button opens the face switcher, and the face
 * chosen there becomes the one the makeup goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditFaceSwitchTest {
    @After
    public void clearTheFaces() {
        // The list is static, so without clearing, these two faces could still be reported for
        // photos opened by later tests in the same process.
        UIVenusJNI.photoFaces.clear();
    }

    private static UIFaceRect face(int left, int top, int right, int bottom) {
        final UIFaceRect rect = new UIFaceRect();
        rect.setLeft(left);
        rect.setTop(top);
        rect.setRight(right);
        rect.setBottom(bottom);
        return rect;
    }

    @Test
    public void secondFaceChosenInTheSwitcher_becomesTheFaceEdited() throws Exception {
        // Where a detector finds the two faces of the photo: the bigger one is edited first.
        UIVenusJNI.photoFaces.add(face(40, 100, 280, 340));
        UIVenusJNI.photoFaces.add(face(420, 140, 580, 300));
        EditFlowTest.addPhoto(45, 640, 480);
        final EditViewActivity editor = EditFlowTest.pickPhoto(45);
        // Index 0 is the first rect added, 240 by 240 pixels, against 160 by 160 for the second.
        assertEquals(0, StatusManager.getDefault().getImageStateOf(45).selectedFaceIndex);

        EditFlowTest.tap(editor.findViewById(R.id.TopBarSwitchFaceBtn));
        EditFlowTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog switcher = ShadowDialog.getLatestDialog();
        // The content view's first child holds one entry per face, and the Button sits at child
        // index 1 of each entry. Its label is face_switcher_face formatted with the 1-based
        // number, so 2 for the face at index 1.
        final ViewGroup faces = (ViewGroup) ((ViewGroup) switcher.findViewById(android.R.id.content)).getChildAt(0);
        final Button second = (Button) ((ViewGroup) faces.getChildAt(1)).getChildAt(1);
        assertEquals(editor.getString(R.string.face_switcher_face, 2), second.getText().toString());
        EditFlowTest.tap(second);
        // Both conditions are awaited so the assertions below don't race the editor's threads.
        EditFlowTest.waitUntil(() -> StatusManager.getDefault().getImageStateOf(45).selectedFaceIndex == 1 && !switcher.isShowing());

        // 420 is the left edge of the second rect added, so the current edit settings now carry
        // that face.
        assertEquals(420, EditSettingHolder.CURRENT.getFaceInfo().getFaceRect().getLeft());
        assertFalse(switcher.isShowing());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.TopBarSwitchFaceBtn).getVisibility());
    }
}
