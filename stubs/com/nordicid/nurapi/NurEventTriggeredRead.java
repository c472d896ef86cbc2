// Stand-in for the reader SDK's NurEventTriggeredRead (com.nordicid.nurapi, served by no registry here):
// only a type of a listener method; the app reads none of its data.
package com.nordicid.nurapi;

public class NurEventTriggeredRead {
}
