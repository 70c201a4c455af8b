/*
 * Gives each device kind three integer codes (the client value, the push device value and a
 * message type parameter) and looks a kind up by its client value.
 */
package net.quatenex.weixinserver.enums;

/**
 * 设备码枚举类
 *
 */
public enum DeviceType {
	ANDROID {

		@Override
		public int getValue() {
			// 客户端上传的设备码
			return 1;
		}

		@Override
		public int getDeviceValue() {
			// 推送设备码
			return 3;
		}
		
		/**
	     * @return 获取消息类型参数 
	     */
	    public int getMessageType(){
	        return 0;
	    }
		
	},
    IOS {
        @Override
        public int getValue() {
            return 2;
        }
        
        @Override
        public int getDeviceValue() {
            return 4;
        }
        
        /**
         * @return 获取消息类型参数 
         */
        public int getMessageType(){
            return 1;
        }
    }
    ;

	public abstract int getValue();
	public abstract int getDeviceValue();
	public abstract int getMessageType();

	/**
	 * 根据值获取对应的DeviceType
	 * @param value
	 * @return
	 */
	public static DeviceType get(int value) {
		// Matches only getValue, so a push code such as 3 or 4 finds nothing; for input 2 the loop
		// returns IOS.
		for (DeviceType type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}

		// Unknown codes yield null, so callers must check the result.
		return null;
	}

}
