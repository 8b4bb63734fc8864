/*
 * Links ScanActivity's bound fields to their views by resource id and clears them again on unbind.
 */
package id.paprika.paprika;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import pl.droidsonroids.gif.GifImageView;

public class ScanActivity_ViewBinding implements Unbinder {
  private ScanActivity target;

  /**
   * Each lookup is required, so a layout missing any of the four ids makes construction throw
   * instead of leaving a null field.
   */
  public ScanActivity_ViewBinding(ScanActivity target, View source) {
    this.target = target;

    target.barcodeScannerView = Utils.findRequiredViewAsType(source, R.id.barcode_scanner, "field 'barcodeScannerView'", DecoratedBarcodeView.class);
    target.allowCameraContainer = Utils.findRequiredView(source, R.id.scan_allow_camera_container, "field 'allowCameraContainer'");
    target.allowCameraView = Utils.findRequiredView(source, R.id.scan_allow_camera, "field 'allowCameraView'");
    target.instructionImageView = Utils.findRequiredViewAsType(source, R.id.scan_instruction_image, "field 'instructionImageView'", GifImageView.class);
  }

  @Override
  public void unbind() {
    ScanActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.barcodeScannerView = null;
    target.allowCameraContainer = null;
    target.allowCameraView = null;
    target.instructionImageView = null;
  }
}
