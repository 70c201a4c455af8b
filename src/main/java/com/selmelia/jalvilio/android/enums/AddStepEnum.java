/*
 * Lists the step permissions of an approval flow: getNo gives a flag position and getValue equals
 * 2 to that power (0 gives 1, 1 gives 2, 2 gives 4), while CUSTOM uses -1 for both. getAddStepEnum
 * maps a position back to a constant. getChoosedName builds a display string from a combined mode
 * number by testing each position with BinaryControlUtils.value_get.
 */
package com.selmelia.jalvilio.android.enums;

import com.selmelia.jalvilio.android.util.BinaryControlUtils;

/**
 * 
 * 审批流程权限枚举类
 * 
 */
public enum AddStepEnum {
	ADD_STEP {
		@Override
		public int getNo() {
			return 0;
		}

		@Override
		public int getValue() {
			return 1;
		}

		@Override
		public String getName() {
			return ADD_STEP_NAME;
		}

		@Override
		public String getDescribe() {
			return ADD_STEP_DESCRIBE;
		}
	},
	CHANGE_LEADER {
		@Override
		public int getNo() {
			return 1;
		}

		@Override
		public int getValue() {
			return 2;
		}

		@Override
		public String getName() {
			return CHANGE_LEADER_NAME;
		}

		@Override
		public String getDescribe() {
			return CHANGE_LEADER_DESCRIBE;
		}
	},
	SKIP_STEP {
		@Override
		public int getNo() {
			return 2;
		}

		@Override
		public int getValue() {
			return 4;
		}

		@Override
		public String getName() {
			return SKIP_STEP_NAME;
		}

		@Override
		public String getDescribe() {
			return SKIP_STEP_DESCRIBE;
		}
	},
	CUSTOM {
		@Override
		public int getNo() {
			return -1;
		}

		@Override
		public int getValue() {
			return -1;
		}

		@Override
		public String getName() {
			return CUSTOM_NAME;
		}

		@Override
		public String getDescribe() {
			return CUSTOM_DESCRIBE;
		}
	};

	public static AddStepEnum getAddStepEnum(int index) {
		// CUSTOM is the default, so index 3 and any index outside 0 to 2, including CUSTOM's own
		// -1, all return CUSTOM.
		AddStepEnum add = CUSTOM;
		switch (index) {
		case 0:
			add = ADD_STEP;
			break;
		case 1:
			add = CHANGE_LEADER;
			break;
		case 2:
			add = SKIP_STEP;
			break;
		case 3:
			add = CUSTOM;
			break;
		}
		return add;
	}

	public abstract String getName();

	public abstract String getDescribe();

	public abstract int getValue();

	public abstract int getNo();

	/**
	 * 根据传入的modeResult获取到选择的流程的说明字符串
	 */
	public static String getChoosedName(int modeResult) {
		StringBuffer name = new StringBuffer();
		// A mode of -1 is treated as the custom flow and returns that name alone, before any
		// position is tested.
		if (modeResult == AddStepEnum.CUSTOM.getNo())
			return AddStepEnum.CUSTOM.getName();
		for (AddStepEnum stepEnum : AddStepEnum.values()) {
			// CUSTOM is skipped because -1 is not a flag position.
			if (stepEnum.getNo() == AddStepEnum.CUSTOM.getNo()) {
				continue;
			}
			if (BinaryControlUtils.value_get(modeResult, stepEnum.getNo())) {
				name.append(stepEnum.getName()).append("、");
			}
		}
		// Drops the one-character separator after the last name; if value_get reports positions 0
		// and 2, the result is the ADD_STEP and SKIP_STEP names joined by it, and with no
		// positions set the result is empty.
		if (name.length() > 0) {
			name.deleteCharAt(name.length() - 1);
		}
		return name.toString();
	}

	/**
	 * 可插入步骤
	 */
	private static final String ADD_STEP_NAME = "可插入步骤";
	private static final String ADD_STEP_DESCRIBE = "选中表示负责人可以在当前步骤后插入其他步骤";

	/**
	 * 可修改负责人
	 */
	private static final String CHANGE_LEADER_NAME = "可修改负责人";
	private static final String CHANGE_LEADER_DESCRIBE = "选中表示本步骤可修改负责人";

	/**
	 * 可略过步骤
	 */
	private static final String SKIP_STEP_NAME = "可略过步骤";
	private static final String SKIP_STEP_DESCRIBE = "选择当前步骤可跳过";

	/**
	 * 自定义流程
	 */
	private static final String CUSTOM_NAME = "自定义流程";
	private static final String CUSTOM_DESCRIBE = "可修改后续所有步骤";
}
