// Stand-in for the Zebra SDK's discovery callback type; nothing here calls its members.
package com.zebra.sdk.printer.discovery;

public interface DiscoveryHandler {
}
