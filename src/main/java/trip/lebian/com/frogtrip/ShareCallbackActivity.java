/*
 * Extends Umeng's WBShareCallBackActivity unchanged, placing it under this package.
 */
package trip.lebian.com.frogtrip;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class ShareCallbackActivity extends WBShareCallBackActivity {}
