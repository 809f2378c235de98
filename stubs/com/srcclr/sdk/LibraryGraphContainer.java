// Stand-in for the scanning SDK's LibraryGraphContainer (com.srcclr.sdk), which cannot be had
// here. The library only hands it on (ScanReport holds it), so it has no members. See README.md.
package com.srcclr.sdk;

/**
 * The dependency graphs of one scan, as the SDK hands them over.
 */
public final class LibraryGraphContainer {
}
