/*
 * Base for channel-specific ad display. A handler copies the slot, channel, source, type and seq
 * from an ADCell, or takes them as separate values. Each show overload validates state, reports a
 * show-called event, and registers a lifecycle listener under the slot id. It then posts the
 * subclass's showImpl to the main handler. Subclasses supply showImpl and may override isHidden,
 * setHidden and dismiss.
 */
package com.kwai.allin.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.kwai.allin.ad.base.Log;

import java.util.HashMap;
import java.util.Map;

public abstract class ADHandler {
    /**
     * Set only by the ADCell constructor; handlers made with separate values keep it null, so
     * their lifecycle listener never calls onAdDidClose.
     */
    protected ADCell cell;
    protected String mSlotId;
    protected String mChannel;
    protected int mFrom;
    protected int mType;
    protected String mSeq;

    public ADHandler(ADCell adCell) {
        mSlotId = adCell.slotId;
        mChannel = adCell.channel;
        mFrom = adCell.callFrom;
        mType = adCell.type;
        mSeq = adCell.seq;
        cell = adCell;
    }

    public ADHandler(String slotId, String channel, int from, int type, String seq) {
        mSlotId = slotId;
        mChannel = channel;
        mFrom = from;
        mType = type;
        mSeq = seq;
    }

    /**
     * 是否含有非法参数
     */
    private boolean isIllegal() {
        // Context and activity are checked before the guaranteed-channel shortcut, so that channel
        // still needs both, but not a slot id or an initialized channel.
        if (LifeUtil.getInstance().getAppContext() == null) {
            Log.e("show", "IllegalState: Context is null");
            return true;
        } else if (ADApi.getApi().getMainActivity() == null) {
            Log.e("show", "IllegalState: Activity is null");
            return true;
        } else if (ADConstant.AD_CHANNEL_GUARANTEED.equals(mChannel)) {
            return false;
        } else if (TextUtils.isEmpty(mSlotId) || TextUtils.isEmpty(mChannel)) {
            Log.e("show", "IllegalState: params is error");
            return true;
        } else if (!ADApi.isChannelInit(mChannel)) {
            Log.e("show", "IllegalState: ad channel ");
            return true;
        }
        return false;
    }

    /**
     * 渠道广告是否隐藏
     */
    public boolean isHidden() {
        // The base class reports hidden; subclasses that can toggle visibility override it with
        // setHidden.
        return true;
    }

    /**
     * 渠道广告隐藏或显示
     */
    public void setHidden(boolean hidden) {
    }

    /**
     * Returns true once the display is posted, before showImpl has run, so true means scheduled,
     * not shown. Calls showImpl with an empty parameter map.
     */
    public final boolean show(final Activity activity) {
        if (isIllegal()) {
            return false;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("ad_product", mChannel);
        map.put("ad_slot", mSlotId);
        map.put("ad_source", "" + mFrom);
        map.put("ad_type", "" + mType);
        // If mSeq is null, string concatenation stores the text "null".
        map.put("seq", "" + mSeq);
        Log.report(ADConstant.AD_ACTION_REPORT_SHOW_BE_CALL, map);
        // Registers one listener per slot id. When the root activity resumes, it reports a close
        // to the cell's listener only for interaction, video and reward video types (1, 2 and 3),
        // not for banner, splash, feed or draw.
        LifeUtil.getInstance().register(mSlotId, new LifeUtil.LifeListener(activity) {
            @Override
            public void onRootActivityResume() {
                Log.d("LifeUtil", "call close with life ");
                if (cell != null && cell.listener != null
                        && (ADConstant.AD_TYPE_INTERACTION == mType || ADConstant.AD_TYPE_REWARD_VIDEO == mType || ADConstant.AD_TYPE_VIDEO == mType)) {
                    Log.d("handler", "call listener");
                    cell.listener.onAdDidClose(mType, mFrom, mChannel, mSlotId);
                }
            }

            @Override
            public void onBackground() {
                Log.report(ADConstant.AD_ACTION_REPORT_BACKGROUND, map);
            }

            @Override
            public void onForeground() {
                Log.report(ADConstant.AD_ACTION_REPORT_FROEGROUND, map);
            }
        });

        // Posting runs showImpl on the main handler's thread whatever thread called show.
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                showImpl(activity, new HashMap<String, String>());
            }
        });
        return true;
    }

    /**
     * Same flow as show(Activity), but forwards showParams to showImpl. The map is passed by
     * reference, so changes made before the posted task runs are seen by showImpl.
     */
    public final boolean show(final Activity activity, final Map<String, String> showParams) {
        if (isIllegal()) {
            return false;
        }
        final Map<String, String> map = new HashMap<>();
        map.put("ad_product", mChannel);
        map.put("ad_slot", mSlotId);
        map.put("ad_source", "" + mFrom);
        map.put("ad_type", "" + mType);
        map.put("seq", "" + mSeq);
        Log.report(ADConstant.AD_ACTION_REPORT_SHOW_BE_CALL, map);
        LifeUtil.getInstance().register(mSlotId, new LifeUtil.LifeListener(activity) {
            @Override
            public void onRootActivityResume() {
                Log.d("LifeUtil", "call close with life ");
                if (cell != null && cell.listener != null
                        && (ADConstant.AD_TYPE_INTERACTION == mType || ADConstant.AD_TYPE_REWARD_VIDEO == mType || ADConstant.AD_TYPE_VIDEO == mType)) {
                    Log.d("handler", "call listener");
                    cell.listener.onAdDidClose(mType, mFrom, mChannel, mSlotId);
                }
            }

            @Override
            public void onBackground() {
                Log.report(ADConstant.AD_ACTION_REPORT_BACKGROUND, map);
            }

            @Override
            public void onForeground() {
                Log.report(ADConstant.AD_ACTION_REPORT_FROEGROUND, map);
            }
        });
        ADApi.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                showImpl(activity, showParams);
            }
        });
        return true;
    }

    /**
     * 渠道的显示操作
     */
    protected abstract void showImpl(Activity activity, Map<String, String> map);

    /**
     * 渠道对应的信息清理
     */
    public void dismiss() {

    }

    /**
     * Also the key under which show registers the lifecycle listener with LifeUtil.
     */
    public String getSlotId() {
        return mSlotId;
    }

    public int getType() {
        return mType;
    }
}
