package com.yc.parkcharge2.common;

import android.support.v4.app.Fragment;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.yc.parkcharge2.fragment.ChargeFragment_;
import com.yc.parkcharge2.fragment.MemberChargesFragment_;
import com.yc.parkcharge2.fragment.MemberListFragment_;
import com.yc.parkcharge2.fragment.MemberSubChargesFragment_;
import com.yc.parkcharge2.fragment.MyFragment_;
import com.yc.parkcharge2.fragment.ParkBySpaceFragment_;
import com.yc.parkcharge2.fragment.ParkFragment_;
import com.yc.parkcharge2.fragment.ParkQueryFragment_;
import com.yc.parkcharge2.fragment.SpaceFragment_;
import com.yc.parkcharge2.fragment.SpaceListFragment_;
import com.yc.parkcharge2.fragment.StrateType01Fragment_;
import com.yc.parkcharge2.fragment.StrateType02Fragment_;
import com.yc.parkcharge2.fragment.StrateType06Fragment_;
import com.yc.parkcharge2.fragment.StrateType07Fragment_;
import com.yc.parkcharge2.fragment.StrateType08Fragment_;
import com.yc.parkcharge2.fragment.StrateTypeListFragment_;
import com.yc.parkcharge2.fragment.SyncDataFragment_;
import com.yc.parkcharge2.fragment.SysInfoFragment_;
import com.yc.parkcharge2.fragment.WeixinPayFragment_;

/**
 * Creates every screen as its generated *_ class, the only form in which views and clicks are bound.
 */
public class FragmentFactory {

    public static Fragment getParkFrag() {
        return ParkFragment_.builder().build();
    }

    public static Fragment getParkBySpaceFrag() {
        return ParkBySpaceFragment_.builder().build();
    }

    public static Fragment getParkQueryFrag() {
        return ParkQueryFragment_.builder().build();
    }

    public static Fragment getChargeFrag() {
        return ChargeFragment_.builder().build();
    }

    public static Fragment getMemberListFrag() {
        return MemberListFragment_.builder().build();
    }

    // 会员表单：最完整的一版（含会员支付）; created without the builder, whose (empty) arguments
    // the form would take for edit mode
    public static Fragment getMemberFrag() {
        return new MemberSubChargesFragment_();
    }

    public static Fragment getMemberChargesFrag() {
        return MemberChargesFragment_.builder().build();
    }

    // as getMemberFrag: no arguments means a new space
    public static Fragment getSpaceFrag() {
        return new SpaceFragment_();
    }

    public static Fragment getSpaceListFrag() {
        return SpaceListFragment_.builder().build();
    }

    public static Fragment getStrateTypeListFrag() {
        return StrateTypeListFragment_.builder().build();
    }

    /**
     * Edit screen of a fee type by its code; type 3 is never seeded, so it has none.
     */
    public static Fragment getStrateTypeFrag(String code) {
        switch (code) {
            case "1":
                return StrateType01Fragment_.builder().build();
            case "2":
                return StrateType02Fragment_.builder().build();
            case "6":
                return StrateType06Fragment_.builder().build();
            case "7":
                return StrateType07Fragment_.builder().build();
            case "8":
                return StrateType08Fragment_.builder().build();
            default:
                return null;
        }
    }

    public static Fragment getScanFrag(CodeUtils.AnalyzeCallback callback) {
        CaptureFragment captureFragment = new CaptureFragment();
        captureFragment.setAnalyzeCallback(callback);
        return captureFragment;
    }

    public static Fragment getMyFrag() {
        return MyFragment_.builder().build();
    }

    public static Fragment getSyncDataFrag() {
        return SyncDataFragment_.builder().build();
    }

    public static Fragment getSysInfoFrag() {
        return SysInfoFragment_.builder().build();
    }

    public static Fragment getWeixinPayFrag() {
        return WeixinPayFragment_.builder().build();
    }
}
