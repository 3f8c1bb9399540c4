/*
 * Pulls the park's member list from the server and merges it into the local member table. Local
 * members are indexed by car number, and recharge records not yet uploaded are grouped by member
 * id. Each server entry then either inserts a new member, or overwrites the local member's fields
 * when that member has no pending changes and no pending recharges. A message reports whether any
 * data arrived.
 */
package com.yc.parkcharge2.service;

import com.loopj.android.http.RequestParams;
import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.MemberChargeRec;
import com.yc.parkcharge2.gen.MemberChargeRecDao;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDownloadService implements NetService {

    @Override
    public void execute() {
        try {
            RequestParams params = new RequestParams();
            params.put("parkId", UserStoreUtil.getUserInfo(MyApplication.getInstances()).getParkId());
            String url = MyApplication.getInstances().getString(R.string.server_url) + "member/downLoad";
            HttpRequestUtil.request(url, params, MyApplication.getInstances(), new AbstractCallback(MyApplication.getInstances()) {
                @Override
                public void doSuccess(JSONObject res) {
                    try {
                        // getJSONArray throws when the data key is missing or is not an array.
                        // That lands in the JSONException handler below, and no message is shown.
                        JSONArray members = res.getJSONArray(Constants.DATA);
                        if (members != null && members.length() > 0) {
                            List<Member> curMembers = MyApplication.getInstances().getDaoSession().getMemberDao().loadAll();
                            // Keyed by car number to match server rows. If two local members share
                            // a car number, the later one in loadAll order wins.
                            Map<String,Member> curMemberMap = new HashMap<>();
                            Map<String,Member> curMemberMap2 = new HashMap<>();
                            if(curMembers != null && curMembers.size() > 0){
                                for(Member cm : curMembers){
                                    curMemberMap.put(cm.getCarNo(),cm);
                                    curMemberMap2.put(cm.getId()+"",cm);
                                }
                            }

                            // Only recharge records whose sign marks them as not uploaded are
                            // loaded.
                            List<MemberChargeRec> recs = MyApplication.getInstances().getDaoSession().getMemberChargeRecDao().queryBuilder()
                                    .where(MemberChargeRecDao.Properties.Sign.eq(Constants.UNUPLOAD_SING)).list();
                            // 未上传的充值记录，按会员 id 分组
                            Map<String, List<MemberChargeRec>> curRecsMap = new HashMap<>();
                            if(recs != null && recs.size() > 0){
                                for(MemberChargeRec r : recs){
                                    // Group keys are the pid as text, the same form used for the
                                    // member id lookup below. For example, pid 7 and member id 7
                                    // both give the key "7".
                                    if(curRecsMap.get(r.getPid()+"") == null){
                                        List<MemberChargeRec> list = new ArrayList<>();
                                        curRecsMap.put(r.getPid()+"",list);
                                        list.add(r);
                                    }else{
                                        curRecsMap.get(r.getPid()+"").add(r);
                                    }
                                }
                            }

                            for(int i=0;i<members.length();i++){
                                JSONObject json = members.getJSONObject(i);
                                // getString throws if an entry lacks carNo, which ends the loop.
                                // Members already inserted or updated stay changed, and no message
                                // is shown.
                                String carNo = json.getString("carNo");
                                Member curMember = curMemberMap.get(carNo);
                                // a member only the server has is added, as already uploaded
                                if(curMember == null){
                                    curMember = new Member();
                                    curMember.setCarNo(carNo);
                                    // optString gives an empty string for an absent field.
                                    curMember.setType(json.optString("type"));
                                    curMember.setSpaceType(json.optString("spaceType"));
                                    curMember.setSpaceNo(json.optString("spaceNo"));
                                    // Marked as uploaded, so the check below treats the new member
                                    // as synced and fills its remaining fields from the server in
                                    // the same pass.
                                    curMember.setSign(Constants.UPLOAD_SIGN);
                                    MyApplication.getInstances().getDaoSession().insert(curMember);
                                }
                                // local edits not yet uploaded are kept
                                if(!Constants.UNUPLOAD_SING.equals(curMember.getSign())){
                                        List<MemberChargeRec> curRecs = curRecsMap.get(curMember.getId() + "");
                                        // A member with any pending recharge record is skipped
                                        // entirely, so its local fields are not replaced before
                                        // those records are uploaded.
                                        if(curRecs == null || curRecs.size() == 0){
                                            // a field the server lacks keeps its local value
                                            curMember.setName(json.optString("name", curMember.getName()));
                                            curMember.setPhone(json.optString("phone", curMember.getPhone()));
                                            curMember.setCardNo(json.optString("cardNo", curMember.getCardNo()));
                                            curMember.setStudentNo(json.optString("studentNo", curMember.getStudentNo()));
                                            curMember.setCharges(json.optDouble("charges", curMember.getCharges()));
                                            // Times arrive as epoch milliseconds. has() guards
                                            // them because getLong would throw on an absent key.
                                            curMember.setStartTime(json.has("startTime") ? new Date(json.getLong("startTime")) : curMember.getStartTime());
                                            curMember.setEndTime(json.has("endTime") ? new Date(json.getLong("endTime")) : curMember.getEndTime());
                                            // Written back even when no value changed.
                                            MyApplication.getInstances().getDaoSession().update(curMember);
                                        }
                                }
                            }

                            MsgUtil.showMsg("数据下载成功");
                        }else{
                            // An empty data array shows this message and leaves local data
                            // untouched.
                            MsgUtil.showMsg("无下载数据，当前已经是最新");
                        }


                    } catch (JSONException e) {
                        // Parse errors are only printed, and no message reaches the user.
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
