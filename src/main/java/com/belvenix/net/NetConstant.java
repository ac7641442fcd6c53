/*
 * Holds the integer codes the network code shares: buffer and header sizes, socket timeouts, the
 * packet type numbers that label each message, a set of NAT status bit flags, and local error
 * codes. There are no methods and no state; every member is a public static final int compile-time
 * constant, so javac copies its value into each class that reads it, and a changed value here only
 * takes effect in classes recompiled afterwards. Most message types come as a request and an
 * acknowledgement on adjacent numbers, with the acknowledgement one above the request.
 */
package com.belvenix.net;


/**
 * Contains only static constants, so callers read them as NetConstant.NAME without creating an
 * instance.
 */
public class NetConstant {

	//STUN COMMAND
	public static final int NETVIEW_PKTHEAD_SIZE	= 16;
	/**
	 * The command body size is separate from the 16-byte header above; the two are added together
	 * on the next line.
	 */
	public static final int NETVIEW_COMMAND_SIZE	= 512;
	/**
	 * Derived at compile time: 16 + 512 = 528, so a buffer of this size fits one header plus one
	 * full command body.
	 */
	public static final int NETVIEW_CMDPKT_SIZE	     = NETVIEW_PKTHEAD_SIZE + NETVIEW_COMMAND_SIZE;
	/**
	 * 64 * 1024 evaluates to 65536.
	 */
	public static final int NETVIEW_PAYLOAD_SIZE	 = 64 * 1024;
	/**
	 * A second timeout value, 4000, is declared at the end of the class as NETVIEW_SOCKET_TIMEOUT;
	 * the two are independent constants.
	 */
	public static final int NETVIEW_LAN_SOCKET_TIMEOUT		= 5000;

	public static final int NETVIEW_ERR_UNEXCEPT_BUSINESS	    = 255;		//非期望的业务错误


	/**
	 * Packet type numbering starts at 1; codes 1 to 3 have no request/acknowledgement partner.
	 */
	public static final int NETVIEW_ERR_PKT	                    = 1;
	public static final int NETVIEW_OOK_PKT		   		        = 2;
	public static final int NETVIEW_CLIENT_HTBEAT_PKT	        = 3;

	/**
	 * The client login and camera login codes below share the values 4 and 5, so the numeric type
	 * alone does not tell a client login packet from a camera login packet.
	 */
	public static final int NETVIEW_CLIENT_LOGIN_REQPKT	        = 4;
	public static final int NETVIEW_CLIENT_LOGIN_ACKPKT	        = 5;
	public static final int NETVIEW_CAMERA_LOGIN_REQPKT	        = 4;
	public static final int NETVIEW_CAMERA_LOGIN_ACKPKT	        = 5;
	/**
	 * Values 8 to 13 are not assigned in this class; numbering resumes at 14.
	 */
	public static final int NETVIEW_CLIENT_UDPNATREQ_PKT	    = 6;
	public static final int NETVIEW_CLIENT_UDPNATACK_PKT	    = 7;

	public static final int NETVIEW_CLIENT_TCPLANREQ_PKT	    = 14;
	public static final int NETVIEW_CLIENT_TCPLANACK_PKT		= 15;
	public static final int NETVIEW_CLIENT_TCPTRAREQ_PKT		= 16;
	public static final int NETVIEW_CLIENT_TCPTRAACK_PKT		= 17;

	/**
	 * From here to 27 the codes run as pairs, with the request on the even value and the
	 * acknowledgement on the next odd value (18/19, 20/21, ... 26/27).
	 */
	public static final int NETVIEW_CHKNAT_REQPKT			    = 18;
	public static final int NETVIEW_CHKNAT_ACKPKT			    = 19;

	public static final int NETVIEW_FCNAT_REQPKT	            = 20;
	public static final int NETVIEW_FCNAT_ACKPKT	            = 21;
	public static final int NETVIEW_SYMNAT_REQPKT               = 22;
	public static final int NETVIEW_SYMNAT_ACKPKT               = 23;
	public static final int NETVIEW_ARCNAT_REQPKT               = 24;
	public static final int NETVIEW_ARCNAT_ACKPKT               = 25;
	public static final int NETVIEW_PRCNAT_REQPKT               = 26;
	public static final int NETVIEW_PRCNAT_ACKPKT               = 27;
	/**
	 * 28 stands alone; the pair after it flips parity, with the request on 29 and the
	 * acknowledgement on 30.
	 */
	public static final int NETVIEW_NATTYPE_PKT                 = 28;
	public static final int NETVIEW_NATTRAV_REQPKT              = 29;
	public static final int NETVIEW_NATTRAV_ACKPKT              = 30;
	/**
	 * Codes 31 to 34 are single codes with no acknowledgement constant.
	 */
	public static final int NETVIEW_TCPTRA_ALLOC_PKT            = 31;
	public static final int NETVIEW_TCPTRA_FREE_PKT             = 32;
	public static final int NETVIEW_UDPTRA_ALLOC_PKT            = 33;
	public static final int NETVIEW_UDPTRA_FREE_PKT             = 34;
	public static final int NETVIEW_SYSINFO_REQPKT              = 35;
	public static final int NETVIEW_SYSINFO_ACKPKT              = 36;
	public static final int NETVIEW_WLSINFO_REQPKT	            = 37;
	public static final int NETVIEW_WLSINFO_ACKPKT	            = 38;
	public static final int NETVIEW_UPDATE_REQPKT			    = 39;
	public static final int NETVIEW_UPDATE_ACKPKT			    = 40;
	/**
	 * 41 also has no partner, while 42/43 that follow form a request/acknowledgement pair.
	 */
	public static final int NETVIEW_PAYLOAD_DTPKT			    = 41;
	public static final int NETVIEW_CLIENT_REQCMD_PKT	        = 42;
	public static final int NETVIEW_CLIENT_ACKCMD_PKT	        = 43;
	public static final int NETVIEW_SESSION_CLOSED_PKT	        = 44;
	public static final int NETVIEW_SESSION_REGISTER_PKT        = 45;
	public static final int NETVIEW_SESSION_UNREGISTER_PKT	    = 46;
	/**
	 * The client info and camera info codes on these two lines share 47, in the same way the login
	 * codes share 4 and 5.
	 */
	public static final int NETVIEW_CLIENT_INFO_PKT			    = 47;
	public static final int NETVIEW_CAMERA_INFO_PKT			    = 47;
	public static final int NETVIEW_CLTISONLINE_PKT			    = 48;
	public static final int NETVIEW_NORMAL_TRAN_CHANNEL_CREATED_INFO_PKT			    = 49;
	public static final int NETVIEW_CLIENT_RELOGIN_REQPKT       = 50;

	/**
	 * Codes 51 to 54 are single info and login codes with no acknowledgement constant.
	 */
	public static final int NETVIEW_TRANSERVER_STARTSESSION_INFOPKT	= 51;
	public static final int NETVIEW_TRANSERVER_ENDSESSION_INFOPKT	= 52;
	public static final int NETVIEW_TRANSERVER_CLIENT_LOGIN_PKT	= 53;
	public static final int NETVIEW_TRANSERVER_CAMERA_LOGIN_PKT	= 54;

	/**
	 * This pair has a request on the odd value 55 and its reply on 56.
	 */
	public static final int NETVIEW_UDPNAT_TASK_TRYPKT = 55;
	public static final int NETVIEW_UDPNAT_TASK_ACKPKT = 56;

	//check status
	public static final int NETVIEW_NULL_NAT	                = 0x01 << 0;
	/**
	 * Each status value occupies a distinct single bit: 1, 2, 4, 8, 16 and 32, so several can be
	 * OR-ed into one int and tested individually with a bitwise AND.
	 */
	public static final int NETVIEW_SYMIP_NAT	                = 0x01 << 1;
	public static final int NETVIEW_SYM_NAT			            = 0x01 << 2;
	public static final int NETVIEW_PRC_NAT	                    = 0x01 << 3;
	public static final int NETVIEW_ARC_NAT	                    = 0x01 << 4;
	public static final int NETVIEW_FC_NAT                      = 0x01 << 5;
	/**
	 * Combines two flags: 32 | 16 = 48, so masking a status word with this value tests both bits
	 * together.
	 */
	public static final int NETVIEW_FC_ARC_NAT                  = NETVIEW_FC_NAT | NETVIEW_ARC_NAT;



	//SYNCSVR STATUS COMMAND
	public static final int NETVIEW_REGISTER_REQPKT             = 98;
	/**
	 * This group starts at 98 on the line above and runs in strict request/acknowledgement pairs
	 * up to 120/121, with the request on each even value.
	 */
	public static final int NETVIEW_REGISTER_ACKPKT             = 99;
	public static final int NETVIEW_LOGIN_REQPKT				= 100;
	public static final int NETVIEW_LOGIN_ACKPKT		        = 101;
	public static final int NETVIEW_REMOVE_FDCAM_REQPKT         = 102;
	public static final int NETVIEW_REMOVE_FDCAM_ACKPKT         = 103;
	public static final int NETVIEW_SHARECAM_REQPKT             = 104;
	public static final int NETVIEW_SHARECAM_ACKPKT             = 105;
	public static final int NETVIEW_RVKCAM_REQPKT               = 106;
	public static final int NETVIEW_RVKCAM_ACKPKT               = 107;
	public static final int NETVIEW_ADDCAM_REQPKT               = 108;
	public static final int NETVIEW_ADDCAM_ACKPKT               = 109;
	public static final int NETVIEW_REMOVE_MYCAM_REQPKT         = 110;
	public static final int NETVIEW_REMOVE_MYCAM_ACKPKT         = 111;
	public static final int NETVIEW_MYCAM_LIST_REQPKT           = 112;
	public static final int NETVIEW_MYCAM_LIST_ACKPKT           = 113;
	public static final int NETVIEW_SHAREDCAM_LIST_REQPKT       = 114;
	public static final int NETVIEW_SHAREDCAM_LIST_ACKPKT       = 115;
	public static final int NETVIEW_FRIENDCAM_LIST_REQPKT       = 116;
	public static final int NETVIEW_FRIENDCAM_LIST_ACKPKT       = 117;
	public static final int NETVIEW_SELECTSERVER_REQPKT         = 118;
	public static final int NETVIEW_SELECTSERVER_ACKPKT         = 119;
	public static final int NETVIEW_SELECTHOSTINGSERVER_REQPKT       = 120;
	public static final int NETVIEW_SELECTHOSTINGSERVER_ACKPKT       = 121;

	/**
	 * From 122 onward the strict pairing ends: 122, 123 and 126 are requests with no
	 * acknowledgement constant, while 124/125 and 127/128 are pairs.
	 */
	public static final int NETVIEW_CAMERA_MOVEDETECT_REQPKT = 122;
	public static final int NETVIEW_CLIENT_REGPNS_REQPKT = 123;
	public static final int NETVIEW_CLIENT_GETCAMERASETTING_REQPKT = 124;
	public static final int NETVIEW_CLIENT_GETCAMERASETTING_ACKPKT = 125;
	public static final int NETVIEW_CLIENT_SETCAMERAPNSSETTING_REQPKT = 126;
	public static final int NETVIEW_CLIENT_GETMOVELIST_REQPKT = 127;
	public static final int NETVIEW_CLIENT_GETMOVELIST_ACKPKT = 128;
	public static final int NETVIEW_CLIENT_SETCAMERALOCALSETTING_REQPKT = 129;

	public static final int NETVIEW_CLIENT_SETCAMERAALERT_REQPKT = 130;
	public static final int NETVIEW_SETCAMERA_ALERT_ACKPKT = 131;

	public static final int NETVIEW_CLIENT_SETCAMERAIR_REQPKT = 132;
	public static final int NETVIEW_SETCAMERAIR_ACKPKT = 133;

	/**
	 * Codes 134, 135 and 136 are requests with no matching acknowledgement constant.
	 */
	public static final int NETVIEW_CHANGE_USERPASS_REQPKT = 134;

	public static final int NETVIEW_CHANGE_CAMNAME_REQPKT = 135;

	public static final int NETVIEW_RECOVER_USERPASS_REQPKT = 136;

	public static final int NETVIEW_GETCAMERA_LIVEINFO_REQPKT = 137;
	public static final int NETVIEW_GETCAMERA_LIVEINFO_ACKPKT = 138;

	public static final int NETVIEW_CAMERAGET_HOSTSERVER_REQPKT = 139;	//摄像头向LoginSVR申请DataSVR地址
	public static final int NETVIEW_CAMERAGET_HOSTSERVER_ACKPKT = 140;

	public static final int NETVIEW_CLIENTGET_CAMERA_ISON_REQPKT = 141;	//客户端向masterclient询问camera是还在在线
	public static final int NETVIEW_CLIENTGET_CAMERA_ISON_ACKPKT = 142;

	public static final int NETVIEW_CLIENTGET_MEMBER_SETTING_REQPKT = 143;
	public static final int NETVIEW_CLIENTGET_MEMBER_SETTING_ACKPKT = 144;

	public static final int NETVIEW_CLIENTGET_AWSTOKEN_REQPKT = 145;	//--获取AWS token
	public static final int NETVIEW_CLIENTGET_AWSTOKEN_ACKPKT = 146;

	public static final int NETVIEW_CLIENT_SETCAMERA_AUDIO_ON_REQPKT = 147;	//客户端打开camera audio
	public static final int NETVIEW_SETCAMERA_AUDIO_ON_ACKPKT = 148;

	public static final int NETVIEW_CAMERAGET_DATETIME_REQPKT = 149;	//---摄像头获取系统时间
	public static final int NETVIEW_CAMERAGET_DATETIME_ACKPKT = 150;

	public static final int NETVIEW_CAMERAGET_UPDATE_REQPKT = 151;	//---摄像头获取升级固件
	public static final int NETVIEW_CAMERAGET_UPDATE_ACKPKT = 152;

	public static final int NETVIEW_CAMERAGET_CONFIG_REQPKT = 153; //---摄像头获取配置信息
	public static final int NETVIEW_CAMERAGET_CONFIG_ACKPKT = 154;

	/**
	 * 155 is an acknowledgement code with no request constant at 154 or 155's partner position;
	 * 154 belongs to the configuration pair above.
	 */
	public static final int NETVIEW_CAMERADO_RESTART_ACKPKT = 155;		//命令摄像头复位

	public static final int NETVIEW_NVR_PAIR_CAMERA_REQPKT = 156; //---通知nvr添加camera

	public static final int NETVIEW_NVR_UNPAIR_CAMERA_REQPKT = 157;		//---通知nvr删除camera
	public static final int NETVIEW_CAMERA_AUTH_NVR_REQPKT = 158;		//---camera命令nvr授权其他nvr
	/**
	 * The value 159 is also used by NETVIEW_BRR_ERR_UNKNOWN further down, so the same number
	 * appears in two different roles.
	 */
	public static final int NETVIEW_CAMERA_AUTH_NVR_ACKPKT = 159;

	public static final int NETVIEW_CAMERA_TH_REPORT_REQPKT = 160;	//---camera上报温湿度
	public static final int NETVIEW_CAMERA_TH_REPORT_ACKPKT = 161;
	public static final int NETVIEW_CAMERA_TH_EXDETECTED_REQPKT = 162;	//---camera上报温湿度异常


	public static final int NETVIEW_CLIENTGET_NEWEST_TH_REQPKT = 163;
	public static final int NETVIEW_CLIENTGET_NEWEST_TH_ACKPKT = 164;	//---客户端索取最新的环境数据


	public static final int NETVIEW_CLIENTSET_TH_THRESHOLD_REQPKT = 165;	//---客户端设置温湿度警告阈值
	public static final int NETVIEW_CAMERASET_TH_THRESHOLD_ACKPKT = 166;

	public static final int NETVIEW_NVRGET_MEMBERINFO_REQPKT = 167;
	public static final int NETVIEW_NVRGET_MEMBERINFO_AKCPKT = 168;	//---客户端set/get member表中的temp/humi上下限信息和liquid配置信息

	public static final int NETVIEW_NVRGET_CAMERALIST_REQPKT = 169;
	public static final int NETVIEW_NVRGET_CAMERALIST_ACKPKT = 170;	//---客户端向CameraMasterClient 索取pairnumber


	/**
	 * Declared ahead of 171 and 172; declaration order has no effect, and 173 follows 172
	 * numerically.
	 */
	public static final int NETVIEW_CLIENTSET_DELALERT_REQPKT = 173;	//---客户端删除历史记录

	public static final int NETVIEW_CLIENTGET_UPDATE_REQPKT = 171;	//---客户端检查固件升级情况
	public static final int NETVIEW_CLIENTGET_UPDATE_ACKPKT = 172;


	public static final int NETVIEW_CLIENTGET_CAMERA_ROMVER_REQPKT = 174;	//客户端索取ROM版本号
	public static final int NETVIEW_CLIENTGET_CAMERA_ROMVER_ACKPKT = 175;

	public static final int NETVIEW_CLIENT_LOGIN2_REQPKT = 176;
	public static final int NETVIEW_CLIENT_LOGIN2_ACKPKT = 177;
	public static final int NETVIEW_CLIENT_LOGOUT2_REQPKT = 178;
	public static final int NETVIEW_CLIENT_LOGOUT2_ACKPKT = 179;
	public static final int NETVIEW_CLIENT_REGPNS2_REQPKT = 180;

	public static final int NETVIEW_CLIENTSEND_COMMONDATA_TOCAMERA_REQPKT = 181;	//--客户端发送通用数据到Camera--//--通用数据，比如验证码
	public static final int NETVIEW_CAMERA_RECV_COMMONDATA_FROMCLIENT_ACKPKT = 182;

	public static final int NETVIEW_CAMERA_SD_STATE_REQPKT = 183;	//--摄像头发送SD cart状态
	public static final int NETVIEW_CLIENT_CAMERASD_STATE_REQPKT = 184;		//--客户端请求SD cart状态
	public static final int NETVIEW_CLIENT_CAMERASD_STATE_ACKPKT = 185;

	public static final int NETVIEW_CLIENTGET_CAMERA_COMMONDATA_REQPKT = 186;	//--客户端请求camera通用数据（电量，WIFI强度等等）
	public static final int NETVIEW_CLIENTGET_CAMERA_COMMONDATA_ACKPKT = 187;

	public static final int NETVIEW_CLIENTSEND_PLAYMUSICCMD_TOCAMERA_REQPKT = 188;	//--客户端发送命令让音乐盒播放音乐
	/**
	 * 188, 189, 192 and 193 are requests without an acknowledgement constant, while 190, 191 and
	 * 194 are acknowledgements without a request constant.
	 */
	public static final int NETVIEW_CAMERA_UPDATE_AUTHINFO_REQPKT = 189;	//--Camera请求更新认证信息

	public static final int NETVIEW_CAMERA_RESET_AUTHINFO_ACKPKT = 190;

	public static final int NETVIEW_CAMERA_PLAYMUSIC_ACKPKT = 191;	//--客户端发送命令到音乐盒播放音乐

	public static final int NETVIEW_CLIENT_SET_CAMERASHARELIST_REQPKT = 192;
	public static final int NETVIEW_CLIENT_SETCAMERA_NIGHTLIGHT_REQPKT = 193;	//--夜视灯

	public static final int NETVIEW_SETCAMERA_NIGHTLIGHT_ACKPKT = 194;		//--夜视灯回应

	public static final int NETVIEW_CLIENT_GET_CAMERASHARELIST_REQPKT = 195;
	public static final int NETVIEW_CLIENT_GET_CAMERASHARELIST_ACKPKT = 196;
	public static final int NETVIEW_SETCAMERA_FLIP_REQPKT = 197;		//--屏幕翻转--客户端向摄像头(消费者)发送请求

	/**
	 * Numbering jumps from 197 to 200; 198 and 199 are not assigned in this class.
	 */
	public static final int NETVIEW_CLIENT_TO_CAMERA_CMD_PKT = 200;
	public static final int NETVIEW_CLIENT_TO_CAMERA_DATA_PKT = 201;		//---database中记录云台的水平角度和垂直角度




	public static final int NETVIEW_CT2CA_VIA_CT2A_REQPKT = 202;
	public static final int NETVIEW_CT2CA_VIA_CT2A_ACKPKT = 203;

	public static final int NETVIEW_CT2CA_VIA_A2CA_REQPKT = 204;
	public static final int NETVIEW_CT2CA_VIA_A2CA_ACKPKT = 205;

	/**
	 * Declared before 207/208, which appear next; 206, 209 and 210 are not assigned in this class.
	 */
	public static final int NETVIEW_GET_INVITATION_CODE_REQPKT = 211;
	public static final int NETVIEW_GET_INVITATION_CODE_ACKPKT = 212;
	public static final int NETVIEW_USE_INVITATION_CODE_REQPKT = 213;
	public static final int NETVIEW_USE_INVITATION_CODE_ACKPKT = 214;

	public static final int NETVIEW_CLIENT_GET_CAMERA_INFO_REQPKT	= 207;
	public static final int NETVIEW_CLIENT_GET_CAMERA_INFO_ACKPKT	= 208;


	/**
	 * From 230 to 253 the codes pair even requests with odd acknowledgements, except 242, 245,
	 * 246, 247, 250 and 251, which have no acknowledgement constant.
	 */
	public static final int NETVIEW_T2A_LOGIN_REQPKT = 230;
	public static final int NETVIEW_T2A_LOGIN_ACKPKT = 231;

	/// <summary>
	/// 发起端 T 2 A 请求传输数据
	/// </summary>
	public static final int NETVIEW_T2A_SESSION_EVENT_REQPKT = 232;
	/// <summary>
	/// 发起端 T 2 A 请求传输数据
	/// </summary>
	public static final int NETVIEW_T2A_SESSION_EVENT_ACKPKT = 233;

	/// <summary>
	/// 发起端 T 2 A 数据同步
	/// </summary>
	public static final int NETVIEW_T2A_SESSION_SYNC_REQPKT = 234;
	/// <summary>
	/// 发起端 T 2 A 数据同步返回数据
	/// </summary>
	public static final int NETVIEW_T2A_SESSION_SYNC_ACKPKT = 235;


	public static final int NETVIEW_CT2T_LOGIN_REQPKT = 236;
	public static final int NETVIEW_CT2T_LOGIN_ACKPKT = 237;

	public static final int NETVIEW_CA2T_LOGIN_REQPKT = 238;
	public static final int NETVIEW_CA2T_LOGIN_ACKPKT = 239;

	/// <summary>
	/// transpond svr 开启传送链路请求
	/// </summary>
	public static final int NETVIEW_T2CA_START_TRANSESSION_REQPKT = 240;
	/// <summary>
	/// transpond svr 应答开启传送链路请求
	/// </summary>
	public static final int NETVIEW_T2CA_START_TRANSESSION_ACKPKT = 241;
	/// <summary>
	/// transpond svr 关闭传送链路请求
	/// </summary>
	public static final int NETVIEW_T2CA_STOP_TRANSESSION_REQPKT = 242;

	/// <summary>
	/// cluster svr 分配 transpond svr 请求
	/// </summary>
	public static final int NETVIEW_CT2A_ALLOC_TRANSFER_REQPKT = 243;
	/// <summary>
	/// cluster svr 分配 transpond svr 应答
	/// </summary>
	public static final int NETVIEW_CT2A_ALLOC_TRANSFER_ACKPKT = 244;

	/// <summary>
	/// cluster svr 分配 transpond svr 请求
	/// </summary>
	public static final int NETVIEW_A2CA_ALLOC_TRANSFER_REQPKT = 245;

	/// <summary>
	/// transpond svr 开启传送链路请求
	/// </summary>
	public static final int NETVIEW_T2CT_START_TRANSESSION_REQPKT = 246;
	/// <summary>
	/// transpond svr 关闭传送链路请求
	/// </summary>
	public static final int NETVIEW_T2CT_STOP_TRANSESSION_REQPKT = 247;

	public static final int NETVIEW_CA2A_SYNC_LIVEINFO_REQPKT = 248;
	public static final int NETVIEW_CA2A_SYNC_LIVEINFO_ACKPKT = 249;

	public static final int NETVIEW_A2CA_SYNC_FUNCINFO_REQPKT = 250;

	public static final int NETVIEW_A2CA_START_UPGRADE_REQPKT = 251;

	public static final int NETVIEW_CA2A_LOGIN_REQPKT = 252;
	public static final int NETVIEW_CA2A_LOGIN_ACKPKT = 253;

	/**
	 * These two are the only packet codes in the class above 255, so they are the only ones that
	 * do not fit in a single unsigned byte.
	 */
	public static final int NETVIEW_KEEP_ALIVE_REQPKT = 511;
	public static final int NETVIEW_KEEP_ALIVE_ACKPKT = 512;


	/**
	 * Shares the value 159 with NETVIEW_CAMERA_AUTH_NVR_ACKPKT.
	 */
	public static final int NETVIEW_BRR_ERR_UNKNOWN	= 159;


	// app error code
	public static final int LOCAL_ERR_UNKNOWN					= 160;
	/**
	 * The local error codes 160 to 168 reuse the same numbers as packet type codes 160 to 168
	 * above, so a bare value does not show which set it came from.
	 */
	public static final int LOCAL_ERR_SEND_FAILED				= 161;
	public static final int LOCAL_ERR_RECV_FAILED				= 162;
	public static final int LOCAL_ERR_TASK_CANCELLED			= 163;
	public static final int LOCAL_ERR_NETWORK_EXCEPTION			= 164;
	public static final int LOCAL_ERR_RECV_DATA_INVALID			= 165;
	public static final int LOCAL_ERR_INVALID_NVUSER_CREDENTIAL	= 166;

	public static final int LOCAL_ERR_INVALID_REQUESTMAKER	    = 167;
	public static final int LOCAL_ERR_UCID_ERROR	            = 168;

	/**
	 * Separate from NETVIEW_LAN_SOCKET_TIMEOUT, which is 5000.
	 */
	public static final int NETVIEW_SOCKET_TIMEOUT 	= 4000;

}
