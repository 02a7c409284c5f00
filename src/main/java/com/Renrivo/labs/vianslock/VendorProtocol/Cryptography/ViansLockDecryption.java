/*
 * Decodes text replies from the lock protocol: battery levels become percentages, failure markers
 * become numbered error beans, and success replies of door-open or pairing (pier) operations are
 * cut into a fixed-position layout and copied into an NELKeyBean. The methods share no state
 * beyond constants, so they can be called in any order. getErrorCodeByResultStr returns null when
 * no marker is found. resolveOpenDoorOrPierData returns null when a reply is too short, lacks its
 * success marker or throws while being sliced, so null means the reply could not be used.
 */
package com.renrivo.labs.vianslock.VendorProtocol.Cryptography;

import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.labs.vianslock.VendorProtocol.Models.NELKeyBean;
import com.renrivo.labs.vianslock.VendorProtocol.Models.NELReceiveBean;
import com.renrivo.labs.vianslock.ViansLockUtil;
import com.renrivo.loggerInterface.LogData;

public class ViansLockDecryption {
	/**
	 * Log tag for every warning and trace written by this class.
	 */
	private static final String TAG = ViansLockDecryption.class.getSimpleName();

	public static final String ClientType_PRIVATE_KEY = "<PRIVATE_KEY>";
	public static final String ClientType_IOS = "1";
	
	//----------------------------- Error Start ----------------------------- // 
	public final static String OPERATION_SUCCESS_MESSAGE = "errorMessage_Success";	//成功
	public final static String OPERATION_TOTAL_SUCCESS_MESSAGE = "errorMessage_Total_Success";	//成功
	
	public final static String OPERATION_TOTAL_FAIL_MESSAGE = "errorMessage_Total_Fail";	//错误消息码，总错误
	public final static String OPERATION_FAIL_MESSAGE = "errorMessage_Fail";	//错误消息码，错误

	/**
	 * These markers are found by substring search on the upper-cased reply, so they overlap: FAIL
	 * is inside every other FAIL marker and inside FPSETFAIL and both NFC markers, which is why
	 * getErrorCodeByResultStr tests the longer markers before the generic one.
	 */
	public static final String FLAGA_CONNECT_OPEN_DOOR_PWD_ERROR_FAIL   	= "FAILS";
	public static final String FLAGA_CONNECT_OPEN_DOOR_CLEAN_FAIL 			= "FAILA";
	public static final String FLAGA_CONNECT_OPEN_DOOR_LOCKED_FAIL 		= "FAILM";
	public static final String FLAGA_CONNECT_OPEN_DOOR_DISABLE_FAIL 		= "FAILD";
	public static final String FLAGA_CONNECT_OPEN_DOOR_FAIL				= "FAIL";
	public static final String FLAGA_CONNECT_OPEN_DOOR_PWD_CLEAN_ERROR_FAIL= "FAILELSE";
	public static final String FLAGA_CONNECT_OPEN_DOOR_PIER_FULL_FAIL 		= "FAILF";
	public static final String FLAGA_CONNECT_OPEN_DOOR_PIER_FULL_FAIK 		= "FAILK";
	public static final String FLAGA_CONNECT_NO_ADMIN						= "FAILX";
	public static final String FLAGA_FUNCTION_TEMP_UNSUPPORT				= "FAILU";
	
	public static final String FPSETFAIL									= "FPSETFAIL";
	public static final String FLAGA_CONNECT_DATA_LOSE                     = "LOSE";

	// ---- NFC卡自定义错误消息 ----
	public final static String NFC_CARD_ADD_FULL = "1NFCPAIRFAIL";     // NFC卡寄存器已满
	public final static String NFC_CARD_ADD_ERROR = "2NFCPAIRFAIL";    // NFC卡未能成功添加

	/** 绑定房间type */
	public final static String ID_PIER_SET_ADMIN = "01";
	/** 绑定房间type */
	public final static String ID_PIER_UNSET_ADMIN = "00";

	/** 用户启用 */
	public final static String KYE_SUER_ENABLE = "1";
	/** 用户禁用 */
	public final static String KYE_SUER_DISABLE = "00";
	
	public final static int ID_OPEN_TYPE_MANUAL = 0;
	public final static int ID_OPEN_TYPE_AUTO = 1;

	/**
	 * Maps raw battery levels 1 to 9 linearly onto 100% down to 20% in steps of 10: level 1 gives
	 * (11-1)*10 = 100, level 5 gives 60 and level 9 gives 20. Null, zero, negative values and
	 * anything above 9 return null.
	 */
	public static Integer parseBatValToPercentage(Integer batVal){
		// 1~9 映射为 100%~20%
		if (batVal == null) {
			return null;
		}
		if (batVal >= 1 && batVal <= 9) {
			return (11-batVal)*10;
		}
		return null;
	}

	//----------------------------- Error End ----------------------------- // 
	public static NELReceiveBean getErrorCodeByResultStr(String resultStr) {
		if (resultStr == null)
			return null;
		// Upper-casing makes matching case-insensitive, so "failm" still yields 5003 RoomLocked.
		resultStr = resultStr.toUpperCase();
		boolean isAddFull = resultStr.contains(NFC_CARD_ADD_FULL);
		boolean isAddFail = resultStr.contains(NFC_CARD_ADD_ERROR);
		boolean isRoomCleanPwdFail = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_PWD_CLEAN_ERROR_FAIL);
		boolean isRoomPwdFail = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_PWD_ERROR_FAIL);
		boolean isRoomCleanFail = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_CLEAN_FAIL);
		boolean isRoomLockFail = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_LOCKED_FAIL);
		boolean isRoomDisableFail = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_DISABLE_FAIL);
		boolean isRoomPierFail = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_PIER_FULL_FAIL);
		boolean isFail = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_FAIL);
		boolean isRoomPierFail2 = resultStr.contains(FLAGA_CONNECT_OPEN_DOOR_PIER_FULL_FAIK);
		boolean isBluetoothSettingFail = resultStr.contains(FPSETFAIL);
		boolean isNoAdmin = resultStr.contains(FLAGA_CONNECT_NO_ADMIN);
		boolean isUnSupportTemp = resultStr.contains(FLAGA_FUNCTION_TEMP_UNSUPPORT);
		
		// If a reply carries both NFC markers, the add-error case wins because it is tested first.
		if (isAddFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(7511);
			nelReceiveBean.setErrorMessage("NFC_CARD_ADD_ERROR");
			return nelReceiveBean;
		} else if (isAddFull) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(7512);
			nelReceiveBean.setErrorMessage("NFC_CARD_ADD_FULL");
			return nelReceiveBean;
		} else if (isRoomCleanPwdFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(10000);
			nelReceiveBean.setErrorMessage("NotSupported");
			return nelReceiveBean;
		} else if (isRoomPwdFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(5001);
			nelReceiveBean.setErrorMessage("PasswordError");
			return nelReceiveBean;
		} else if (isRoomCleanFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(5002);
			nelReceiveBean.setErrorMessage("UserCleaning");
			return nelReceiveBean;
		} else if (isRoomLockFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(5003);
			nelReceiveBean.setErrorMessage("RoomLocked");
			return nelReceiveBean;
		} else if (isRoomDisableFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(5004);
			nelReceiveBean.setErrorMessage("UserUnable");
			return nelReceiveBean;
		} else if (isRoomPierFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			// The pier-full marker and the generic FAIL both map to 6001, and only the message
			// tells them apart.
			nelReceiveBean.setErrorCode(6001);
			nelReceiveBean.setErrorMessage("PiarFull");
			return nelReceiveBean;
		} else if (isRoomPierFail2) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(6002);
			nelReceiveBean.setErrorMessage("NO_button_error");
			return nelReceiveBean;
		} else if (isNoAdmin) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(5006);
			nelReceiveBean.setErrorMessage("not_admin");
			return nelReceiveBean;
		} else if (isUnSupportTemp) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(3010);
			nelReceiveBean.setErrorMessage("temp_unsupport");
			return nelReceiveBean;
		} else if (isFail && !isBluetoothSettingFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(6001);
			nelReceiveBean.setErrorMessage("ReciverDataError");
			return nelReceiveBean;
		} else if (isBluetoothSettingFail) {
			NELReceiveBean nelReceiveBean = new NELReceiveBean();
			nelReceiveBean.setErrorCode(252);
			nelReceiveBean.setErrorMessage("BluetoothOperationFail");
			return nelReceiveBean;
		}
		// Reached for success replies and for text such as LOSE, which has no case here.
		return null;
	}
	
	/**
	 * @return NELKeyBean
	 */
	public static NELKeyBean resolveOpenDoorOrPierData(String recMsg, boolean isPier, final String cUid) {

		String vDataStr = null;
		NELKeyBean tempKeyBean = null;

		try {
			// Replies shorter than 61 characters are rejected before splitting.
			if (recMsg.length()<61){
				return null;
			}

			String[] recMsgArr;
			// Pier replies use SUCC as the marker and door-open replies use PSUCC. The first split
			// element is the data, and a second, when present, holds the operation result read
			// near the end.
			if (isPier) {
				if (recMsg.contains("SUCC")){
					recMsgArr = ProtocolUtil.splitLikeObjectiveC(recMsg, "SUCC");
					vDataStr = recMsgArr[0];
				}else {
					return null;
				}
			} else {
				if (recMsg.contains("PSUCC")){
					recMsgArr = ProtocolUtil.splitLikeObjectiveC(recMsg, "PSUCC");
					vDataStr = recMsgArr[0];
				}else {
					return null;
				}
			}
			// 首先，判断有没有@@@
			int position = vDataStr.lastIndexOf("@@@");
			int featureFlags = 0;

			if (isPier) {
				if (vDataStr.length() < 63) {
					return null;
				}
				// Everything ahead of the trailing 63 characters is a feature-flag prefix. A
				// 70-char vDataStr leaves a 7-char prefix, and a prefix of 6 chars or fewer is
				// ignored, so flags stay 0.
				int featureFlagsSize = vDataStr.length() - 63; // 减去键值对数据长度
				if (featureFlagsSize > 6) {
					String featureFlagsStr = vDataStr.substring(0, featureFlagsSize);
					LogUtil.Companion.v(TAG, "----flagText：" + featureFlagsStr + "-------------");
					try {
						//有没有@@@
						if (featureFlagsStr.endsWith("@@@")) {
							// String.split drops trailing empty strings, so "AB@@@1F@@@" gives
							// ["AB","1F"] and the second element is the flag text. A prefix whose
							// only @@@ is at its end yields one element, and flags stay 0.
							String flagStrArr[] = featureFlagsStr.split("@@@");
							if (flagStrArr.length > 1 && flagStrArr[1].length() > 0) {
								featureFlags = ViansLockUtil.hexStringToInt(flagStrArr[1]);
							}
						}
					} catch (Exception ex) {
						LogData logData = new LogData();
						logData.add("vDataStr", vDataStr);
						LogUtil.Companion.w(TAG, ex, "failed to parse featureFlag", logData);
					}
				}
				int substringSize = 63;
				if (vDataStr.length() >= substringSize) {
					//取最后63位中的前62位
					vDataStr = ProtocolUtil.substringWithRange(vDataStr, vDataStr.length()-substringSize,substringSize-1);
				}
			} else {
				//对于开门操作，截取56位
				int substringSize = 56;
				// Without @@@ the last 56 chars are taken; with it, the 56 chars right after the
				// marker are taken, and fewer than 56 remaining is rejected.
				if (position < 0) {
					if (vDataStr.length() < substringSize) {
						//长度小于56，认为是一个错误的recMsg
						return null;
					}

					vDataStr = ProtocolUtil.substringWithRange(vDataStr, vDataStr.length()-substringSize,substringSize);
				} else {
					//取@@@之后的56位
					if (vDataStr.length()-(position+3) < substringSize) {
						//取的长度小于56，认为是一个错误的recMsg
						return null;
					}
					vDataStr = ProtocolUtil.substringWithRange(vDataStr, position + 3,substringSize);
				}
			}

			// Guards the chip id, battery and timeout fields, which span offsets 0 to 26.
			if (vDataStr.length() < 27) {
				return null;
			}

			String chipId = ProtocolUtil.substringWithRange(vDataStr, 0, 24);
			String batV = ProtocolUtil.substringWithRange(vDataStr, 24, 1);
			String secretTimeoutStr = ProtocolUtil.substringWithRange(vDataStr, 25, 2);
			Integer secretTimeout = null;
			try {
				// On failure secretTimeout stays null, and that null is still written to both
				// authorization fields below.
				secretTimeout = ProtocolUtil.toHex(secretTimeoutStr);
			} catch (Exception ex) {
				LogData logData = new LogData();
				logData.add("secretTimeout", secretTimeoutStr);
				logData.add("recMsg", recMsg);
				logData.add("isPier", isPier);
				logData.add("cUid", cUid);
				LogUtil.Companion.w(TAG, "invalid secretTimeout received", logData);
			}

			if (isPier) {
				// 1、设置房间密钥
				// 77052653d715409dcbf79649000000000000000253978
				// 2、设置动态密钥
				// 77 05 251239e6fc294c85896b800b000000000000000186d6

				tempKeyBean = new NELKeyBean();

				// The index is "00" followed by char 27 and chars 53 to 55; for example, "1" and
				// "0A3" give "0010A3".
				String tempIndex = "00";
				if (vDataStr.length() >= 28) {
					String keytype = ProtocolUtil.substringWithRange(vDataStr, 27, 1); //动态密钥，存储起始位置，长度，返回参数
					tempIndex += keytype;
				}
				if (vDataStr.length() >= 56) {
					String timeSet = ProtocolUtil.substringWithRange(vDataStr, 53, 3); //动态密钥，存储起始位置，长度，返回参数
					tempIndex += timeSet;
				}

				tempKeyBean.setIndexString(tempIndex);
				if (vDataStr.length() >= 62) {
					String keypwd = ProtocolUtil.substringWithRange(vDataStr, 56, 6); //动态密钥，存储起始位置，长度，返回参数
					tempKeyBean.setKeyPwd(keypwd);
				}

				tempKeyBean.setFeatureFlag(featureFlags);

				tempKeyBean.setImmediate(0);
			}else {
				tempKeyBean = new NELKeyBean();
			}

			// A door-open block is 56 chars, so category and user id are read here, while the
			// pier-only fields are skipped.
			if (vDataStr.length() >= 29) {
				String keytype = ProtocolUtil.substringWithRange(vDataStr, 28, 1); //动态密钥，存储起始位置，长度，返回参数
				tempKeyBean.setKeyCate(keytype);
			}

			if (vDataStr.length() >= 53) {
				String userpid = ProtocolUtil.substringWithRange(vDataStr, 29, 24); //用户ID
				tempKeyBean.setEmpowerId(userpid);
				// Admin is true only when the user id at 29 to 52 equals cUid; a null cUid always
				// gives false, and blocks shorter than 53 leave admin unset.
				if (cUid != null && userpid.equals(cUid)) {
					tempKeyBean.setAdmin(true);
				}else {
					tempKeyBean.setAdmin(false);
				}
			}

			// The identifier is the last 3 chars of the text after the marker; if that text is
			// missing, empty or shorter than 3, the identifier is "-1".
			if (recMsgArr != null && recMsgArr.length >= 2) {
				String operation = recMsgArr[1];
				if (operation == null || operation.equals("") || operation.length()<3){
					tempKeyBean.setIdentifier("-1");
				}else {
					operation = ProtocolUtil.substringWithRange(operation, operation.length()-3, 3); //最后一次操作结果
					tempKeyBean.setIdentifier(operation);
				}
			}else {
				tempKeyBean.setIdentifier("-1");
			}

			tempKeyBean.setKeyUid(cUid);
			tempKeyBean.setChipId(chipId);
			try {
				// The battery field is one char parsed as decimal, so only 0 to 9 succeed;
				// anything else is logged and left unset.
				int iBatV = Integer.parseInt(batV);
				tempKeyBean.setKeyBatV(iBatV);
			}catch (Exception ex){
				LogData logData = new LogData();
				logData.add("batV", batV);
				logData.add("recMsg", recMsg);
				logData.add("isPier", isPier);
				logData.add("cUid", cUid);
				LogUtil.Companion.w(TAG, "invalid battery value received", logData);
			}

			tempKeyBean.setAuthorizationTimes(secretTimeout);
			tempKeyBean.setLockAuthorizationTimes(secretTimeout);

			// Pier results are marked as manual open type with the placeholder key name "--:--".
			if (isPier) {
				tempKeyBean.setOpenTypeMode(ID_OPEN_TYPE_MANUAL);
				tempKeyBean.setKeyName("--:--");
			}
		} catch (Exception e) {
			// The log includes the partly filled bean and the sliced data, to show how far parsing
			// got.
			LogData logData = new LogData();
			logData.add("tempKeyBean", tempKeyBean);
			logData.add("vDataStr", vDataStr);
			logData.add("recMsg", recMsg);
			logData.add("isPier", isPier);
			logData.add("cUid", cUid);
			LogUtil.Companion.w(TAG, e, "failed to resolveOpenDoorOrPierData", logData);
			return null;
		}
		return tempKeyBean;
	}
}
