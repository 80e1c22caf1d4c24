package com.talsaro.zebrautil;

public final class R {
    private R() {
    }

    public static final class string {
        public static int connected = 2131755073;
        public static int connectedColor = 2131755074;
        public static int connecting = 2131755075;
        public static int connectingColor = 2131755076;
        public static int disconnect = 2131755084;
        public static int disconnectColor = 2131755085;
        public static int disconnecting = 2131755086;
        public static int done = 2131755087;
        public static int scanning = 2131755251;
        public static int sending_data = 2131755253;
        public static int stopping_scan = 2131755255;

        private string() {
        }
    }
}
