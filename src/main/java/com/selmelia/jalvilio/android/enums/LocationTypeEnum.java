/*
 * Classifies a client location result by integer code, each constant overriding getValue and
 * getName with its code and Chinese description. getLocationTypeEnum decodes a code back to a
 * constant, treating anything unrecognised as UNKNOW.
 */
package com.selmelia.jalvilio.android.enums;

/**
 * 
 * 客户端定位结果
 */
public enum LocationTypeEnum {
    /**
     * FAILED keeps code 0 and UNKNOW code -1, so a failed fix and an unrecognised code stay apart.
     */
    FAILED{
        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public String getName() {
            return FAILED_TIP;
        }
        
    },    //定位失败
    
    GPS{
        @Override
        public int getValue() {
            return 1;
        }

        @Override
        public String getName() {
            return GPS_TIP;
        }
        
    },    //GPS定位结果
    
    LATEST{
        @Override
        public int getValue() {
            return 2;
        }

        @Override
        public String getName() {
            return LATEST_TIP;
        }
        
    },    //前次定位结果
    
    CACHE{
        @Override
        public int getValue() {
            return 4;
        }

        @Override
        public String getName() {
            return CACHE_TIP;
        }
        
    },    //缓存定位结果
    
    WIFI{
        @Override
        public int getValue() {
            return 5;
        }

        @Override
        public String getName() {
            return WIFI_TIP;
        }
        
    },    //Wifi定位结果
    
    BASE_STATION{
        @Override
        public int getValue() {
            return 6;
        }

        @Override
        public String getName() {
            return BASE_STATION_TIP;
        }
        
    },    //基站定位结果
    
    OFFLINE{
        @Override
        public int getValue() {
            return 8;
        }

        @Override
        public String getName() {
            return OFFLINE_TIP;
        }
        
    },    //离线定位结果
    
    
    /**
     * Returns its label as a literal rather than a named constant; this getName is separate from
     * the final name(), which still returns "UNKNOW".
     */
    UNKNOW{
        @Override
        public int getValue() {
            return -1;
        }

        @Override
        public String getName() {
            return "未知";
        }
        
    };    //未知
    
    /**
     * Every constant must implement both methods; getLocationTypeEnum does not call getValue, so a
     * new constant also needs its own case there to be decodable.
     */
    public abstract int getValue();
    
    public abstract String getName();

    //定位失败
    private static final String FAILED_TIP = "定位失败";
    
    //GPS定位结果
    private static final String GPS_TIP = "GPS定位结果";
    
    //前次定位结果
    private static final String LATEST_TIP = "前次定位结果";
    
    //缓存定位结果
    private static final String CACHE_TIP = "缓存定位结果";
    
    //Wifi定位结果
    private static final String WIFI_TIP = "Wifi定位结果";
    
    //基站定位结果
    private static final String BASE_STATION_TIP = "基站定位结果";
    
    //离线定位结果
    private static final String OFFLINE_TIP = "离线定位结果";

    /**
     * The codes are 0, 1, 2, 4, 5, 6 and 8, with -1 for UNKNOW; 3, 7 and any other value reach
     * default and also give UNKNOW, so the explicit -1 case changes no result.
     */
    public static LocationTypeEnum  getLocationTypeEnum(int value){
    	switch (value){
	    	case 0:
	    		return LocationTypeEnum.FAILED;
	    	case 1:
	    		return LocationTypeEnum.GPS;
	    	case 2:
	    		return LocationTypeEnum.LATEST;
	    	case 4:
	    		return LocationTypeEnum.CACHE;
	    	case 5:
	    		return LocationTypeEnum.WIFI;
	    	case 6:
	    		return LocationTypeEnum.BASE_STATION;
	    	case 8:
	    		return LocationTypeEnum.OFFLINE;
	    	case -1:
	    		return LocationTypeEnum.UNKNOW;
	    	default:
	    		return LocationTypeEnum.UNKNOW;
    	}
    }
}
