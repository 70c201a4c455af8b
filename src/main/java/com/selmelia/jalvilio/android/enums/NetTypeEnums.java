/*
 * Maps network kinds to codes 0 to 4, each constant overriding getValue and getNetName with its
 * code and display name.
 */
package com.selmelia.jalvilio.android.enums;

public enum NetTypeEnums{
    UNKNOWN{
        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public String getNetName() {
            return NAME_UNKNOWN;
        }
        
    },
    
    WIFI{
        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String getNetName() {
            return NAME_WIFI;
        }
        
    }, 
    
    TWOG{
        @Override
        public int getValue() {
            return 2;
        }

        @Override
        public String getNetName() {
            return NAME_TWOG;
        }
        
    }, 
    
    THREEG{
        @Override
        public int getValue() {
            return 3;
        }

        @Override
        public String getNetName() {
            return NAME_THREEG;
        }
        
    }, 
    
    FOURG{
        @Override
        public int getValue() {
            return 4;
        }

        @Override
        public String getNetName() {
            return NAME_FOURG;
        }
        
    };
    
    /**
     * Abstract, so every new constant must supply a code; valueOf(int) still needs its own case,
     * as it does not read getValue.
     */
    public abstract int getValue();

    public abstract String getNetName();
    
    private static final String NAME_UNKNOWN = "未知";
    
    private static final String NAME_WIFI = "WIFI";
    
    private static final String NAME_TWOG = "2G";
    
    private static final String NAME_THREEG = "3G";
    
    private static final String NAME_FOURG = "4G";
    
    /**
     * Unlisted codes fall into the default, which returns FOURG, so valueOf(4), valueOf(9) and
     * valueOf(-1) all give FOURG while only code 0 gives UNKNOWN. This overloads the built-in
     * valueOf(String), so valueOf("WIFI") finds a constant by name but valueOf("1") throws
     * IllegalArgumentException.
     */
    public static NetTypeEnums valueOf(int netType){
        switch(netType){
        case(0):
            return UNKNOWN;
        case(1):
            return WIFI;
        case(2):
            return TWOG;
        case(3):
            return THREEG;
        default:
            return FOURG;
        }
    }
}
