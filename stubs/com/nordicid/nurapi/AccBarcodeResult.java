// Stand-in for the reader SDK's barcode result (com.nordicid.nurapi, served by no registry here):
// the read's status (0: a barcode was read) and the barcode's text.
package com.nordicid.nurapi;

public class AccBarcodeResult {
    public int status;
    public String strBarcode;
}
