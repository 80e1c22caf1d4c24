/*
 * Adds to the Zebra SDK discovery callback a notification for a discovered printer that is out of
 * range.
 */
package com.talsaro.zebrautil;

import com.zebra.sdk.printer.discovery.DiscoveredPrinter;
import com.zebra.sdk.printer.discovery.DiscoveryHandler;

public interface DiscoveryHandlerCustom extends DiscoveryHandler {
    void printerOutOfRange(DiscoveredPrinter p);
}
