package com.gartalix.photo.collage;

import android.view.View;
import android.widget.FrameLayout;

import com.gartalix.photo.collage.view.Collage;
import com.gartalix.photo.collage.view.CollageEditView;
import com.gartalix.photo.view.ScrollableImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EditorRulesTest {

    // A tap hits the cell drawn at that point: along a diagonal split by the cell's outline, not
    // its box, and where cells overlap the one drawn on top (501's ellipse l5, drawn last).
    @Test
    public void tapHitsTheCellDrawnThere() throws Exception {
        // Both points fall inside both cells' boxes, so only the diagonal outline tells them
        // apart.
        Collage diagonal = view(2).getCollage();
        assertEquals("l1", diagonal.getHitShape(140, 140).getLayer());
        assertEquals("l2", diagonal.getHitShape(200, 200).getLayer());
        Collage ellipse = view(5).getCollage();
        assertEquals("l1", ellipse.getHitShape(40, 40).getLayer());
        assertEquals("l5", ellipse.getHitShape(130, 130).getLayer());
        assertEquals("l5", ellipse.getHitShape(200, 200).getLayer());
        assertEquals("l3", ellipse.getHitShape(40, 280).getLayer());
    }

    // 301 (l1 left, l2 over l3 right): dragging the seam moves every cell on it; a move that
    // would leave a cell under 40dp is refused, whichever way the seam goes.
    @Test
    public void bordersMoveEveryCellOnThemButKeepCells40dpWide() throws Exception {
        CollageEditView view = view(3);
        Collage collage = view.getCollage();
        // One move, no delay: the seam jumps from x=160 to 200, so l1 widens and now covers x=180.
        Host.drag(view, 1, 0, 160, 80, 200, 80);
        assertEquals("l1", collage.getHitShape(180, 240).getLayer());
        // Moving the seam to x=30 would leave l1 30 wide, so the move is refused and the seam
        // stays at 200.
        Host.drag(view, 1, 0, 200, 80, 30, 80);
        assertEquals("l1", collage.getHitShape(180, 240).getLayer());
        // The l2/l3 seam at y=160 dragged to 30 would leave l2 30 tall: refused, so y=100 is still
        // l2.
        Host.drag(view, 1, 0, 260, 160, 260, 30);
        assertEquals("l2", collage.getHitShape(260, 100).getLayer());
        // Refused at the bottom too: y=250 stays l3.
        Host.drag(view, 1, 0, 260, 160, 260, 290);
        assertEquals("l3", collage.getHitShape(260, 250).getLayer());
        // 260 still leaves l3 room, so this move is taken and y=250 becomes l2.
        Host.drag(view, 1, 0, 260, 160, 260, 260);
        assertEquals("l2", collage.getHitShape(260, 250).getLayer());
    }

    // A ratio taller than the room left shrinks the width instead; the collage keeps the view's size.
    @Test
    public void tallRatiosFitTheHeightLeft() throws Exception {
        CollageEditView view = view(7);
        int room = ((View) view.getParent()).getHeight();
        assertEquals(room, view.getHeight());
        // The template is 320:480, with integer division: a 600 room gives a width of 400.
        assertEquals(320 * room / 480, view.getWidth());
        view.setRatio(16f / 9);
        // The new ratio takes effect on the next layout pass, which runs on the looper.
        Host.idle(100);
        assertEquals(room, view.getHeight());
        // This works out to room * 9 / 16, truncated like the view's int size: a 640 room gives
        // 360.
        assertEquals((int) (320 * room / (320 * 16f / 9)), view.getWidth());
        assertEquals(view.getWidth(), view.getCollage().getWidth());
        assertEquals(view.getHeight(), view.getCollage().getHeight());
    }

    // A scrolling image view draws before its image is set (while the image loads).
    @Test
    public void scrollableImageDrawsBeforeItsImageIsSet() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(new ScrollableImageView(RuntimeEnvironment.getApplication()));
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        parent.measure(size, size);
        parent.layout(0, 0, 100, 100);
        // No assertion: the test fails only if drawing throws.
        Host.draw(parent);
    }

    /** The canvas of the editor opened from first-page icon i. */
    private static CollageEditView view(int icon) throws Exception {
        return (CollageEditView) Host.editor(Host.home(), icon).findViewById(R.id.collage_view);
    }
}
