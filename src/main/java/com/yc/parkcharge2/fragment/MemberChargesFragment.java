/*
 * Shows a member's remaining balance and adds a top-up amount typed by the user. Both init and
 * save read the member's id from the fragment arguments as a numeric string and load the Member
 * through the shared DAO session. Save checks the amount, adds it to the stored balance, updates
 * the member, and inserts a MemberChargeRec for the amount. It then swaps the container back to
 * the member list.
 */
package com.yc.parkcharge2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.common.Constants;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.entity.Member;
import com.yc.parkcharge2.entity.MemberChargeRec;
import com.yc.parkcharge2.util.UUIDGenerator;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frag_member_charges)
public class MemberChargesFragment extends android.support.v4.app.Fragment {

	@ViewById
	TextView charges;
	@ViewById
	EditText chargesAdd;
	
	@AfterViews
	public void init() {
		// Without arguments the balance label keeps its layout text.
		Bundle b = getArguments();
		if (b != null) {
			String id = b.getString("id");
			Member rec = MyApplication.getInstances().getDaoSession()
					.load(Member.class, Long.parseLong(id));
			charges.setText("剩余金额：" + rec.getCharges() + "元");
		}
	}

	@Click
	public void save() {
		String chargesAdd_ = chargesAdd.getText().toString().trim();
		try {
			// This parse only validates the input and its result is dropped. Empty input also
			// throws here, so a blank field shows the toast.
			Double.parseDouble(chargesAdd_);
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "请输入正确的充值金额!", Toast.LENGTH_LONG).show();
			return;
		}
		if (getArguments() != null) {
			String id = getArguments().getString("id");
			Member rec = MyApplication.getInstances().getDaoSession()
					.load(Member.class, Long.parseLong(id));
			// Example: a stored balance of 20.0 and input "15" give 35.0.
			rec.setCharges(rec.getCharges()+Double.parseDouble(chargesAdd_));
			MyApplication.getInstances().getDaoSession().update(rec);
			
			//同时增加充值流水
			MemberChargeRec memChargeRec = new MemberChargeRec();
			// The charge record points to its member twice, by database id in pid and by the
			// member's recId.
			memChargeRec.setPid(rec.getId());
			memChargeRec.setMemberRecId(rec.getRecId());
			memChargeRec.setRecId(UUIDGenerator.getUUID());
			memChargeRec.setSign(Constants.UNUPLOAD_SING);
			memChargeRec.setCharges(Double.parseDouble(chargesAdd_));
			memChargeRec.setCreateTime(new Date());
			MyApplication.getInstances().getDaoSession().insert(memChargeRec);
			
			close();
			Toast.makeText(getActivity(), "充值成功", Toast.LENGTH_LONG).show();
		}
	}

	@Click
	public void close() {
		// Replaces the container with the member list from FragmentFactory. No back-stack entry is
		// added, so Back does not return to this screen.
		Fragment f = FragmentFactory.getMemberListFrag();
		getFragmentManager().beginTransaction().replace(R.id.container, f)
				.commit();
	}

}
