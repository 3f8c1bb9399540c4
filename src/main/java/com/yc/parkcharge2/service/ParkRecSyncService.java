/*
 * Pushes pending park and charge records to the server's parkRecSync/sync endpoint and merges the
 * park records the server returns into the local table. execute() posts one object holding parkId,
 * parkRecs and chargeRecs, even when both lists are empty, so each call also pulls the server's
 * state. On success, park records are marked uploaded first, then syncParkRec merges the returned
 * data array, and only after that are charge records marked. An optional callback learns the
 * outcome: onSuccess after the merge, onFailed when the request fails.
 */
package com.yc.parkcharge2.service;

import android.util.Log;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.common.AbstractCallback;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.entity.ChargeRec;
import com.yc.parkcharge2.entity.ParkRec;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.gen.ChargeRecDao;
import com.yc.parkcharge2.gen.ParkRecDao;
import com.yc.parkcharge2.interfaces.CallbackInterface;
import com.yc.parkcharge2.util.DateTimeUtil;
import com.yc.parkcharge2.util.HttpRequestUtil;
import com.yc.parkcharge2.util.MsgUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class ParkRecSyncService implements NetService {

	/**
	 * Optional outcome listener. It is read when the response arrives, so leaving it null only
	 * means nothing is forwarded.
	 */
	private CallbackInterface callback;

	public void execute() {
		try {
			List<ParkRec> recs = MyApplication.getInstances().getDaoSession()
					.getParkRecDao().queryBuilder().where(ParkRecDao.Properties.Sign.eq(Constants.UNUPLOAD_SING)).list();
			List<ChargeRec> chargeRecs = MyApplication.getInstances().getDaoSession().getChargeRecDao().queryBuilder()
					.where(ChargeRecDao.Properties.Sign.eq(Constants.UNUPLOAD_SING)).list();
			SysUser user = UserStoreUtil.getUserInfo(MyApplication
					.getInstances());
			JSONObject obj = new JSONObject();
			obj.put("parkId", user.getParkId());

			JSONArray parkArray = new JSONArray();
			for (int i = 0; i < recs.size(); i++) {
				JSONObject json = new JSONObject();
				ParkRec rec = recs.get(i);
				json.put("carNo", rec.getCarNo());
				json.put("carType", rec.getCarType());
				// startTime comes from the record's createTime, while the createTime field below
				// is the moment of upload, not of entry.
				json.put("startTime",
						DateTimeUtil.formatDateTime(rec.getCreateTime()));
				json.put("recId", rec.getRecId());
				json.put("state", rec.getState());
				json.put("parkId", user.getParkId());
				json.put("userId", user.getId());
				json.put("createTime",
						DateTimeUtil.formatDateTime(new Date()));
				parkArray.put(json);
			}

			JSONArray chargeArray = new JSONArray();
			for (ChargeRec chargeRec : chargeRecs) {
				if (chargeRec != null) {
					JSONObject jsonCharge = new JSONObject();
					jsonCharge.put("carNo", chargeRec.getCarNo());
					jsonCharge.put("carType", chargeRec.getCarType());
					jsonCharge.put("startTime", DateTimeUtil
							.formatDateTime(chargeRec.getStartTime()));
					jsonCharge.put("endTime", DateTimeUtil
							.formatDateTime(chargeRec.getEndTime()));
					jsonCharge.put("charges", chargeRec.getCharges());
					jsonCharge.put("userId", user.getId());
					jsonCharge.put("parkId", user.getParkId());
					jsonCharge.put("parkRecId", chargeRec.getParkRecId());
					jsonCharge.put("createTime",
							DateTimeUtil.formatDateTime(new Date()));
					chargeArray.put(jsonCharge);
				}

			}
			obj.put("parkRecs", parkArray);
			obj.put("chargeRecs", chargeArray);
			String url = MyApplication.getInstances().getString(
					R.string.server_url)
					+ "parkRecSync/sync";
			HttpRequestUtil.request(url, new StringEntity(obj.toString(),
					"UTF-8"), MyApplication.getInstances(),
					new AbstractCallback(MyApplication.getInstances()) {
						@Override
						public void doSuccess(JSONObject response) {
							//标记已上传
							for (ParkRec rec : recs) {
								rec.setSign(Constants.UPLOAD_SIGN);
								MyApplication.getInstances().getDaoSession()
										.update(rec);
							}

							// Charge records are marked only if the response holds a data array.
							// If it is missing, getJSONArray throws here, leaving them pending
							// while the park records are already marked.
							try {
								JSONArray recs = response
										.getJSONArray(Constants.DATA);
								// syncParkRec catches its own JSON errors, so charge records are
								// still marked even if the merge stops partway.
								syncParkRec(recs);

								for (ChargeRec chargeRec : chargeRecs) {
									chargeRec.setSign(Constants.UPLOAD_SIGN);
									MyApplication.getInstances().getDaoSession()
											.update(chargeRec);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailed(String msg) {
							// the message shows, and the caller hears of the failure
							super.onFailed(msg);
							if (callback != null) {
								callback.onFailed(msg);
							}
						}
					});
		} catch (Exception e) {
			// Exceptions while building the request are printed and swallowed; nothing is sent and
			// the callback is not told.
			e.printStackTrace();
		}
	}

	/**
	 * Merges server park records into the local ones, matched by recId, whatever day they were
	 * created on.
	 */
	private void syncParkRec(JSONArray recs) {
		try {
			if (recs != null) {
				List<ParkRec> cRecs=MyApplication.getInstances().getDaoSession().getParkRecDao().loadAll();

				// Keyed by recId. If two local rows share a recId, the later one in loadAll order
				// wins, and only that one can be updated below.
				Map<String,ParkRec> cmap=new HashMap<String, ParkRec>();
				if(cRecs!=null){
					for (ParkRec rec:cRecs){
						cmap.put(rec.getRecId(),rec);
					}
				}

				for (int i = 0; i < recs.length(); i++) {
					JSONObject rec = recs.getJSONObject(i);
					// getString, getInt and getLong throw when a field is missing. That ends the
					// merge without a message or callback, while rows already written stay
					// written.
					String recId = rec.getString("recId");
					String state = rec.getString("state");
					ParkRec parkRec = cmap.get(recId);
					if (parkRec == null) {
						//本地没有该记录时，只保存入场或异常状态的记录
						if(ParkRec.STATE.INIT.getValue().equals(state)||
								ParkRec.STATE.EXCEPTION.getValue().equals(state)) {
							// The null key lets the DAO assign one, and the upload sign keeps the
							// next execute from sending the row back. startTime is read as epoch
							// milliseconds.
							parkRec = new ParkRec(null, rec.getString("carNo"), rec.getInt("carType"),
									Constants.UPLOAD_SIGN, recId, new Date(rec
									.getLong("startTime")), state);
							MyApplication.getInstances().getDaoSession().insert(parkRec);
						}
					} else {
						// Example: local EXCEPTION with server CHARGED takes this branch and
						// becomes CHARGED. A local CHARGED row never changes, and a server INIT
						// never overwrites any local state.
						if(ParkRec.STATE.CHARGED.getValue().equals(state)&&
									!ParkRec.STATE.CHARGED.getValue().equals(parkRec.getState())) {//服务器已缴费而本地未缴费
								parkRec.setState(state);
								parkRec.setSign(Constants.UPLOAD_SIGN);
								MyApplication.getInstances().getDaoSession().update(parkRec);
						}else if(!ParkRec.STATE.INIT.getValue().equals(state)&&
								ParkRec.STATE.INIT.getValue().equals(parkRec.getState())){
							//本地仍为入场状态时，以服务器状态为准
							parkRec.setState(state);
							// Example: local INIT with server EXCEPTION falls through to here and
							// the row becomes EXCEPTION. Local EXCEPTION with server INIT matches
							// neither branch and stays as it is.
							parkRec.setSign(Constants.UPLOAD_SIGN);
							MyApplication.getInstances().getDaoSession().update(parkRec);
						}
					}
				}
				Log.d("下载停车数据", "下载停车数据成功！");
				MsgUtil.showMsg("数据同步成功");

				// The callback runs once all records were parsed, also for an empty array.
				if (callback != null) {
					callback.onSuccess(null);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public CallbackInterface getCallback() {
		return callback;
	}

	/**
	 * Can be set any time before the response arrives, since both callback paths read the field
	 * only then.
	 */
	public void setCallback(CallbackInterface callback) {
		this.callback = callback;
	}
}
