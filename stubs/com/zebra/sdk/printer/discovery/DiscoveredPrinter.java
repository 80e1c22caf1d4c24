// Stand-in for the Zebra SDK's discovered printer type; nothing here calls its members.
package com.zebra.sdk.printer.discovery;

public class DiscoveredPrinter {
}
