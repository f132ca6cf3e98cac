/*
 * Holds server endpoint strings as interface constants, which are implicitly public static final.
 * Most are relative REST paths under /rest/api that must be prefixed with a base URL before use;
 * the OAuth paths sit under /rest/oauth instead. The static HTML paths are relative too. The
 * *ProtocolUrl entries and creditRuleUrl are already absolute, built from BaseURL.BASE_URL, so
 * adding a base to them again would duplicate the host part.
 */
package trip.lebian.com.frogtrip;

import trip.lebian.com.frogtrip.base.BaseURL;

/**
 * Paths starting with "/" are relative and need a base URL. The protocol URLs below already
 * include BaseURL.BASE_URL.
 */
public interface ApiPaths {

    /**
     * Reservation and trip-ending paths for vehicles; like every path in this group they start
     * with a slash, so the base URL must not end with one.
     */
    String vehiclesReserved = "/rest/api/vehicles/reserved";
    String vehiclesCancel = "/rest/api/vehicles/cancel";
    String vehiclesStopTrip = "/rest/api/vehicles/stopTrip";

    String creditsGet = "/rest/api/credits/get";
    String creditsQueryByPage = "/rest/api/credits/queryByPage";

    String user = "/rest/api/user";
    String imageAvatarUpdate = "/rest/api/image/avatarUpdate";
    String modifyPhone = "/rest/api/modifyPhone";
    String identiRentalUser = "/rest/api/identiRentalUser";
    String imageIdentiRentalUser = "/rest/api/image/identiRentalUser";
    String registCar = "/rest/api/registCar";
    String imageIdentiCarOwner = "/rest/api/image/identiCarOwner";
    String identiCarOwner = "/rest/api/identiCarOwner";
    String carownerGetCarInfo = "/rest/api/carowner/getCarInfo";
    String vehiclesGet = "/rest/api/vehicles/get";
    String maintenanceQueryByPage = "/rest/api/maintenance/queryByPage";
    String msgQueryByPage = "/rest/api/msg/queryByPage";
    String msgMarkRead = "/rest/api/msg/markRead";
    String msgDeleteMsg = "/rest/api/msg/deleteMsg";
    String carownerChangeRentOutStatus = "/rest/api/carowner/changeRentOutStatus";
    String imageUploadCarImg = "/rest/api/image/uploadCarImg";
    String accountGet = "/rest/api/account/get";
    String invoiceGetTrip = "/rest/api/invoice/getTrip";
    /**
     * The request uses the literal path text, not the field name, so the "sumbit" segment is what
     * the server receives, and changing its spelling changes the route called.
     */
    String invoiceSubmit = "/rest/api/invoice/sumbit";
    String guestbookSubmit = "/rest/api/guestbook/submit";
    String accountQueryByPage = "/rest/api/account/queryByPage";
    String versionGet = "/rest/api/version/get";
    String accountWithdraw = "/rest/api/account/withdraw";
    String backAddressPut = "/rest/api/backAddress/put";
    String backAddressList = "/rest/api/backAddress/list";
    String backAddressDel = "/rest/api/backAddress/del";
    /**
     * These two carowner paths are lowercase after the last slash, unlike most camel-cased paths
     * here; the exact text is what is requested.
     */
    String carownerUnlockCar = "/rest/api/carowner/unlockcar";
    String carownerLockCar = "/rest/api/carowner/lockcar";
    String advertisementsGet = "/rest/api/advertisements/get";
    /**
     * Device-deposit payment comes in one path per provider, wxpay and alipay, plus an account
     * withdrawal path; orders, recharges and deposits below repeat that split.
     */
    String wxpayOrderDeviceDeposit = "/rest/api/wxpay/orderDeviceDeposit";
    String alipayOrderDeviceDeposit = "/rest/api/alipay/orderDeviceDeposit";
    String accountWithdrawDeviceDeposit = "/rest/api/account/withdrawDeviceDeposit";

    /**
     * These static pages are relative too, unlike the full protocol URLs that follow.
     */
    String termsExplainHtml = "/static/termsOfService/explain.html";
    String termsDenominatedHtml = "/static/termsOfService/Denominated.html";
    String termsFaqHtml = "/static/termsOfService/Faq.html";

    /**
     * Each value is the concatenation of BASE_URL and a static page path, so it already carries
     * the host and can be requested as is.
     */
    String rechargeProtocolUrl = BaseURL.BASE_URL + "/static/termsOfService/Recharge.html";
    String invoiceProtocolUrl = BaseURL.BASE_URL + "/static/termsOfService/InvoiceProtocol.html";
    String carownerProtocolUrl = BaseURL.BASE_URL + "/static/termsOfService/CarownerProtocol.html";
    String serviceProtocolUrl = BaseURL.BASE_URL + "/static/termsOfService/ServiceProtocol.html";
    String creditRuleUrl = BaseURL.BASE_URL + "/static/termsOfService/CreditRule.html";

    String couponValidateCode = "/rest/api/coupon/validateCode";
    String spreadGet = "/rest/api/spread/get";
    String troubleSubmit = "/rest/api/trouble/submit";
    String couponQueryByPage = "/rest/api/coupon/queryByPage";
    String vehiclesPageTrip = "/rest/api/vehicles/pageTrip";
    String vehiclesTrip = "/rest/api/vehicles/trip";
    String vehiclesPageOwnerTrip = "/rest/api/vehicles/pageOwnerTrip";
    String vehiclesUnlock = "/rest/api/vehicles/unlock";
    String vehiclesLockInTrip = "/rest/api/vehicles/lockInTrip";
    String vehiclesUnlockInTrip = "/rest/api/vehicles/unlockInTrip";
    String vehiclesLookfor = "/rest/api/vehicles/lookfor";
    String carownerLeaseTimeMonthRank = "/rest/api/carowner/leaseTimeMonthRank";
    String carownerProfileMonthRank = "/rest/api/carowner/profileMonthRank";
    String alipayOrder = "/rest/api/alipay/order";
    String wxpayOrder = "/rest/api/wxpay/order";
    String accountPayOrder = "/rest/api/accountPay/order";
    String alipayRecharge = "/rest/api/alipay/recharge";
    String wxpayRecharge = "/rest/api/wxpay/recharge";
    String alipayOrderDeposit = "/rest/api/alipay/orderDeposit";
    String wxpayOrderDeposit = "/rest/api/wxpay/orderDeposit";
    String accountWithdrawDeposit = "/rest/api/account/withdrawDeposit";
    /**
     * Token and refresh-token paths live under /rest/oauth, so code that builds URLs by assuming
     * the /rest/api prefix would miss them.
     */
    String oauthRefreshToken = "/rest/oauth/refreshToken";
    String oauthToken = "/rest/oauth/token";
    String smsCode = "/rest/api/smsCode";

    /**
     * Nearby-vehicle lookup path, relative like the other REST paths.
     */
    String vehiclesNearby = "/rest/api/vehicles/nearby";
}
