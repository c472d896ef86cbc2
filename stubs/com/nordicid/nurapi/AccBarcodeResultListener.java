// Stand-in for the reader SDK's barcode listener (com.nordicid.nurapi, served by no registry
// here): hears the result of an async barcode read.
package com.nordicid.nurapi;

public interface AccBarcodeResultListener {
    void onBarcodeResultEvent(AccBarcodeResult result);
}
