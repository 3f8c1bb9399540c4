/*
 * Each getter returns a new fragment instance, with no caching, so two showings of a screen never
 * share state. getStrateTypeFrag maps a fee-type code to its edit screen and returns null for any
 * other code, so callers must check the result. getScanFrag wraps the zxing library's
 * CaptureFragment and attaches the decode callback before the fragment is shown.
 */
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
 * Built without arguments: the AA builder would give an empty Bundle, which the screens take for
 * a space, member or record to edit.
 */
public class FragmentFactory {

    public static Fragment getParkFrag() {
        return new ParkFragment_();
    }

    public static Fragment getParkBySpaceFrag() {
        return new ParkBySpaceFragment_();
    }

    public static Fragment getParkQueryFrag() {
        return new ParkQueryFragment_();
    }

    public static Fragment getChargeFrag() {
        return new ChargeFragment_();
    }

    public static Fragment getMemberListFrag() {
        return new MemberListFragment_();
    }

    // 会员表单：最完整的一版（含会员支付）
    public static Fragment getMemberFrag() {
        return new MemberSubChargesFragment_();
    }

    public static Fragment getMemberChargesFrag() {
        return new MemberChargesFragment_();
    }

    public static Fragment getSpaceFrag() {
        return new SpaceFragment_();
    }

    public static Fragment getSpaceListFrag() {
        return new SpaceListFragment_();
    }

    public static Fragment getStrateTypeListFrag() {
        return new StrateTypeListFragment_();
    }

    /**
     * Edit screen of a fee type by its code; type 3 is never seeded, so it has none.
     */
    public static Fragment getStrateTypeFrag(String code) {
        // code must not be null: a switch on a null String throws NullPointerException.
        switch (code) {
            case "1":
                return new StrateType01Fragment_();
            case "2":
                return new StrateType02Fragment_();
            case "6":
                return new StrateType06Fragment_();
            case "7":
                return new StrateType07Fragment_();
            case "8":
                return new StrateType08Fragment_();
            default:
                // Matching is exact, so "3", "01" or any unlisted code returns null.
                return null;
        }
    }

    public static Fragment getScanFrag(CodeUtils.AnalyzeCallback callback) {
        CaptureFragment captureFragment = new CaptureFragment();
        // The callback is set before the fragment is returned, so it is in place before the
        // capture fragment is shown.
        captureFragment.setAnalyzeCallback(callback);
        return captureFragment;
    }

    public static Fragment getMyFrag() {
        return new MyFragment_();
    }

    public static Fragment getSyncDataFrag() {
        return new SyncDataFragment_();
    }

    public static Fragment getSysInfoFrag() {
        return new SysInfoFragment_();
    }

    public static Fragment getWeixinPayFrag() {
        return new WeixinPayFragment_();
    }
}
