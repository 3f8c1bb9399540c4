/*
 * Sends every member still marked unuploaded to the server's member/upload endpoint, each with its
 * pending charge records nested under "recs", and marks them uploaded once the request succeeds.
 * Each entry carries name, phone, cardNo and studentNo along with the current user's id and park
 * id. Charge records are grouped by pid as a string and matched to members by their id as a
 * string. Rows not marked on success remain pending for the next run.
 */
package com.yc.parkcharge2.service;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.MemberChargeRec;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.gen.MemberChargeRecDao;
import com.yc.parkcharge2.gen.MemberDao;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberUploadService implements NetService{

	public void execute() {
		try{
			List<Member> members=MyApplication.getInstances().getDaoSession().getMemberDao().queryBuilder().where(
					MemberDao.Properties.Sign.eq(Constants.UNUPLOAD_SING)).list();
			List<MemberChargeRec> recs=MyApplication.getInstances().getDaoSession().getMemberChargeRecDao().queryBuilder().where(
					MemberChargeRecDao.Properties.Sign.eq(Constants.UNUPLOAD_SING)).list();

			// The map is shared with the success callback, which marks exactly the records nested
			// here. A null pid lands under the key "null".
			final Map<String,List<MemberChargeRec>> map=new HashMap<String, List<MemberChargeRec>>();

			if(recs!=null&&recs.size()>0){
				for (MemberChargeRec rec:recs){
					if(map.get(""+rec.getPid())==null){
						List<MemberChargeRec> list=new ArrayList<MemberChargeRec>();
						map.put(""+rec.getPid(),list);
						list.add(rec);
					}else{
						map.get(""+rec.getPid()).add(rec);
					}
				}
			}

			SysUser user= UserStoreUtil.getUserInfo(MyApplication.getInstances());
			JSONArray array=new JSONArray();
			if(members!=null&&members.size()>0){
				for (int i=0;i<members.size();i++) {
					JSONObject json=new JSONObject();

					final Member member=members.get(i);
					json.put("memberId",member.getId());
					json.put("userId",user.getId());
					json.put("parkId",user.getParkId());
					json.put("carNo",member.getCarNo());
					json.put("name",member.getName());
					json.put("phone",member.getPhone());
					json.put("cardNo",member.getCardNo());
					json.put("studentNo",member.getStudentNo());
					json.put("charges",member.getCharges());
					// Null dates are omitted from the JSON instead of being sent as null values.
					if(member.getStartTime()!=null&&!"".equals(member.getStartTime())) {
						json.put("startTime", DateTimeUtil.formatDateTime(member.getStartTime()));
					}

					if(member.getEndTime()!=null&&!"".equals(member.getEndTime())) {
						json.put("endTime", DateTimeUtil.formatDateTime(member.getEndTime()));
					}
					json.put("type",member.getType());

					JSONArray array2=new JSONArray();
					// A pending charge record whose pid belongs to no pending member is skipped.
					// It is never sent or marked, and stays pending.
					List<MemberChargeRec> recs2=map.get(""+member.getId());
					if(recs2!=null&&recs2.size()>0){
						for (MemberChargeRec rec:recs2){
							JSONObject json2=new JSONObject();
							array2.put(json2);

							json2.put("charges",rec.getCharges());
							// Nested entries hold only the amount and the user id; the member they
							// belong to is implied by where they are nested.
							json2.put("userId",user.getId());
						}
						json.put("recs",array2);
					}
					array.put(json);
				}
				// Reached only when at least one member is pending. Charge records alone do not
				// cause a request.
				String url = MyApplication.getInstances().getString(R.string.server_url) + "member/upload";
				HttpRequestUtil.request(url, new StringEntity(array.toString(), "UTF-8"), MyApplication.getInstances(), new AbstractCallback(MyApplication.getInstances()) {
					@Override
					public void doSuccess(JSONObject response) {
						// Runs only on a successful response, so after a failed request every row
						// keeps its unuploaded sign and is retried on the next run.
						for (Member member:members){
							member.setSign(Constants.UPLOAD_SIGN);
							MyApplication.getInstances().getDaoSession().update(member);

							List<MemberChargeRec> recs=map.get(""+member.getId());
							if(recs!=null&&recs.size()>0){
								for (MemberChargeRec rec:recs){
									rec.setSign(Constants.UPLOAD_SIGN);
									MyApplication.getInstances().getDaoSession().update(rec);
								}
							}
						}
						MsgUtil.showMsg("数据上传成功");
					}
				});
			}else{
				MsgUtil.showMsg("没有数据需要上传！");
			}
		}catch (Exception e){
			// Query or JSON errors are printed and swallowed; no request is sent and no message is
			// shown.
			e.printStackTrace();
		}
	}
}
