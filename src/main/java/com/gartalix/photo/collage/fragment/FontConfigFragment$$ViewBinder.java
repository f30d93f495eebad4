/*
 * Butter Knife binder for FontConfigFragment. bind looks up six views by id inside source, casts
 * each one to its field type and assigns it to the target's package-visible field. unbind sets the
 * same fields back to null. The quoted field names serve only in error messages.
 */
package com.gartalix.photo.collage.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.gartalix.photo.collage.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FontConfigFragment$$ViewBinder<T extends com.gartalix.photo.collage.fragment.FontConfigFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if this id is absent, so every id here must exist in the inflated
    // layout.
    view = finder.findRequiredView(source, R.id.fontScaleMax, "field 'fontScaleMax'");
    target.fontScaleMax = (ImageView) finder.castView(view, R.id.fontScaleMax, "field 'fontScaleMax'");
    view = finder.findRequiredView(source, R.id.fontScaleMin, "field 'fontScaleMin'");
    target.fontScaleMin = (ImageView) finder.castView(view, R.id.fontScaleMin, "field 'fontScaleMin'");
    view = finder.findRequiredView(source, R.id.fontRotationRight, "field 'fontRotationRight'");
    target.fontRotationRight = (ImageView) finder.castView(view, R.id.fontRotationRight, "field 'fontRotationRight'");
    view = finder.findRequiredView(source, R.id.fontRotationLeft, "field 'fontRotationLeft'");
    target.fontRotationLeft = (ImageView) finder.castView(view, R.id.fontRotationLeft, "field 'fontRotationLeft'");
    view = finder.findRequiredView(source, R.id.opacitySeekBar, "field 'opacitySeekBar'");
    target.opacitySeekBar = (DiscreteSeekBar) finder.castView(view, R.id.opacitySeekBar, "field 'opacitySeekBar'");
    view = finder.findRequiredView(source, R.id.reset, "field 'reset'");
    target.reset = (ImageView) finder.castView(view, R.id.reset, "field 'reset'");
  }

  @Override public void unbind(T target) {
    // After unbind the fields are null, so any later code that touches them throws
    // NullPointerException.
    target.fontScaleMax = null;
    target.fontScaleMin = null;
    target.fontRotationRight = null;
    target.fontRotationLeft = null;
    target.opacitySeekBar = null;
    target.reset = null;
  }
}
