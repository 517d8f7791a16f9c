/*
 * Collects the server endpoint addresses as string constants, each built by appending a path to
 * server_head. server_head is read once, from the system property of that name with a built-in
 * default, when the class is first initialized; setting the property later changes nothing,
 * because these fields are computed at class load rather than inlined as compile-time constants.
 * Many constants end in "=" so a caller completes the query by appending one value, as
 * UsedCouponsActivity does with consumed_user_coupon plus an order id. Constants with no query
 * string are used as they stand, for example as POST targets whose fields travel in the form body.
 */
package com.lanrenia.utils;

/**
 * http请求的url
 */
public class HttpUrl {

	// 服务器地址 (系统属性 server_head 可指向别的服务器)
	public static final String server_head = System.getProperty("server_head", "https://api.backend.example/");

	public static final String MESSAGE = server_head
			+ "message/message";
	// 发送验证码
	public static final String sendCode = server_head
			+ "user/sendCode?phone=";

	// 登录接口 (username, password 放在 POST 请求体里)
	public static final String LOGIN = server_head
			+ "user/sellerlogin";

	// 客户详情
			public static final String customerDetails = server_head
					+ "user/customerDetails?managerId=";

			// 设置客户偏好
			public static final String customerFavirate = server_head
					+ "user/customerFavirate?managerId=";

			// 客户菜品
			public static final String customerCuisine = server_head
					+ "user/customerCuisine?managerId=";

			// 记录金额
			public static final String recodMoney = server_head
					+ "user/recodMoney?managerId=";

			// 查询记录,分页,每页20条
			public static final String getRecordInfo = server_head
					+ "user/getRecordInfo?pageSize=20&managerId=";
	
	
	// 查询历史订单
	public static final String GET_ORDERLIST = server_head + "order/merOrderListNew?managerId=";

	// 查询订单详情
	public static final String GET_ORDERDETAIL = server_head + "order/myOrder?orderId=";

	// 连接融云
	public static final String getToken = server_head
			+ "im/rong/user/getToken?userId=";

	// 预处理订单接口
	public static final String ADDORDER = server_head
			+ "order/addOrder";

	// 新增帮管家下单接口
	public static final String addAfterOrder = server_head + "order/addAfterOrder";

	// 支付后修改订单状态接口
	public static final String EditOrder = server_head
			+ "order/editOrder";
	// 可用优惠券列表
	public static final String ValidCoupons = server_head
			+ "coupon/valid_coupons";
	// 给用户送优惠券
	public static final String GivingCoupons = server_head
			+ "coupon/user_coupon_gift?orderId=11";

	// 查询抵扣平台优惠券
	public static final String valid_coupons = server_head
			+ "coupon/valid_coupons?userId=";

	// 标识平台优惠券是否可以抵扣
	public static final String useful_coupons = server_head
			+ "coupon/useful_coupons?userId=";

	// 使用用户优惠券后根据订单授权用户优惠券
	public static final String gen_coupon = server_head
			+ "coupon/gen_coupon";

	// 查询用户下单时使用的平台优惠券
	public static final String consumed_user_coupon = server_head
			+ "coupon/consumed_platform_coupon?orderId=";

	// 领取平台优惠券
	public static final String platform_coupon_gift = server_head
			+ "coupon/platform_coupon_gift?orderId=";

	// 获取菜单列表
	public static final String GetMenuList = server_head
			+ "cuisine/findCuisineCategory?restaurantId=";

	// 消费成就金额统计
	public static final String countConsAmount = server_head
			+ "order/countConsAmount";

	// 获取客户列表
	public static final String getMyCustomers = server_head
			+ "user/getMyCustomers?managerId=";

	// 获取账户余额
	public static final String getManagerProfit = server_head
			+ "profit/getManagerProfit?managerId=";

	// 订单取消接口
	public static final String cancelOrder = server_head
			+ "order/cancelOrder?orderId=";

	// 订单结算接口
	public static final String cashSettlement = server_head
			+ "order/cashSettlement?restaurantId=";
	// 餐厅暂停/恢复营业
	public static final String updateRestaurantStatus = server_head
			+ "restaurant/updateRestaurantStatus?restaurantId=";

	/**
	 * A caller appends the order id after "orderId="; the value is not URL-encoded here, so any
	 * characters that need escaping must be handled by the caller.
	 */
	public static final String pickUp = server_head
			+ "order/pickUp?orderId=";

	// 计算违约金
	public static final String countDeposit = server_head
			+ "order/countDeposit?restId=";

	// 非第三方支付,记录订单流水
	public static final String off_payInfo = server_head
			+ "order/payInfo?orderId=";

	// 订单结算(结算历史订单)
	public static final String checkSettleOrder = server_head
			+ "order/checkSettleOrder?orderId=";

	// 订单结算
	public static final String settleOrder = server_head
			+ "order/settleOrder?orderId=";

	// 获取店长二维码
	public static final String RECOMMEND = server_head
			+ "qrcode/recommend?phone=";

	// 兼职营养师/执业营养师
	public static final String recommendQRCode = server_head
			+ "qrcode/recommendQRCode?type=";

	// 获取版本升级信息
	public static final String getVersion = server_head + "sys/version/merchant/android";


	// 订单转账接口
	public static final String passOrder = server_head + "order/passOrder?orderId=";


	/**
	 * Has no query string; a caller adding parameters to the URL itself would have to supply the
	 * "?" as well, while startQueuePost needs none since its map is sent as the body.
	 */
	public static final String orderDish = server_head + "order/orderDish";

	/**
	 * Like orderDish, a bare path with no trailing parameter, so it is complete as it stands.
	 */
	public static final String orderBills = server_head + "order/orderBills";

	/**
	 * Expects the order id to be concatenated after the trailing "orderId="; with a null id Java
	 * string concatenation would send the text "null".
	 */
	public static final String payMethod = server_head + "order/payMethod?orderId=";




	// 更换绑定银行卡
	public static final String BINDWITHDRAWALACCOUNT = server_head + "user/bindWithdrawalAccount";

	// 商家资料编辑
	public static final String AddRemerber = server_head + "user/AddRemerber?managerId=";

	// 自动转账使用的接口
	public static final String cashierCheckSettleBatchOrder = server_head + "order/cashierCheckSettleBatchOrder?restaurantId=";


	//上传图片接口
	public static final String fileUploadAdmin = server_head + "upload/fileUploadAdmin?adminId=";
	//修改密码验证码
	public static final String varPasswordCode = server_head + "user/varPasswordCode?phone=";
	//修改密码接口
	public static final String updatePassword = server_head + "user/updatePassword?id=";
	//密码修改
	public static final String modifyPassword = server_head + "user/modifyPassword?id=";
	//取商户额度
	public static final String getQuotaForManagerOrder = server_head + "quotaApply/getQuotaForManagerOrder?phone=";
	//获取状态
	public static final String getRemerber = server_head + "user/getRemerber?managerId=";

	// 充值流水
	public static final String getOrderManager = server_head + "order/getOrderManager?managerId=";

	//未结算订单列表
	public static final String merFinishUnclearOrderList = server_head + "order/merFinishUnclearOrderList?restaurantId=";

	//未清理订单列表
	public static final String merFinishClearHistoryOrderList = server_head + "order/merFinishClearHistoryOrderList?restaurantId=";

	//修改状态
	public static final String updateStatus = server_head + "user/updateStatus?onDuty=";


	//获取验证码
	public static final String GETCODE = server_head + "user/newUserCode?phone=";

}
