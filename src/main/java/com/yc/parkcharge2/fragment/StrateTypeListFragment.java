/*
 * Lists every stored charge type with its description filled from that type's saved values, and
 * opens the matching edit screen when a row is tapped. Each row is a map of id, code, name, detail
 * and sign, but only detail is displayed. A type is labelled enabled only when its sign is "1" and
 * the logged-in user has no custom calculation model. With such a model, every stored type is
 * labelled paused and one extra enabled row carrying the marker code is appended. A phone label
 * opens the dialer.
 */
package com.yc.parkcharge2.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.R;
import com.yc.parkcharge2.calculate.CaclulateModelFactory;
import com.yc.parkcharge2.common.FragmentFactory;
import com.yc.parkcharge2.common.MyDataAdapter;
import com.yc.parkcharge2.entity.Strate;
import com.yc.parkcharge2.entity.StrateType;
import com.yc.parkcharge2.entity.SysUser;
import com.yc.parkcharge2.util.FragmentManagerUtil;
import com.yc.parkcharge2.util.TitleUtil;
import com.yc.parkcharge2.util.UserStoreUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 收费方式列表
 */
@EFragment(R.layout.frag_strate_type_list)
public class StrateTypeListFragment extends Fragment {
    @ViewById
    ListView list_strate_types;
    @ViewById
    TextView phone;
    /**
     * Marker used as the id, code and name of the extra custom-model row, so the click handler can
     * tell that row apart.
     */
    private static String customCaculateCode="999999";
    @AfterViews
    public void init() {
        TitleUtil.initTitle(this, "收费方式维护", true);

        List<StrateType> recs =
                MyApplication.getInstances().getDaoSession().getStrateTypeDao().loadAll();
        List<Map<String, String>> recList = new ArrayList<>();
        SysUser user= UserStoreUtil.getUserInfo(MyApplication.getInstances());
        String caculateModel = user.getCaculateModel();
        for (StrateType rec : recs) {
            String sign=rec.getSign();
            // For example, sign "1" with no custom model gives the enabled prefix, while sign "1"
            // with a custom model, or any other sign, gives the paused prefix.
            String s="1".equals(sign) && caculateModel==null ? "（启用）" : "（暂停）";
            Map<String, String> map = new HashMap<String, String>();
            map.put("id", rec.getId().toString());
            map.put("code", rec.getCode() + "");
            map.put("name", rec.getName());
            map.put("detail", s+fillParams(rec.getDetail(), rec.getId()));
            map.put("sign",rec.getSign());
            recList.add(map);
        }
        if(caculateModel!=null){
            Map<String, String> map = new HashMap<String, String>();
            map.put("id",customCaculateCode);
            map.put("code", customCaculateCode);
            map.put("name", customCaculateCode);
            map.put("detail", "（启用）"+user.getCaculateModelTitle());
            recList.add(map);
        }

        SimpleAdapter adapter = new MyDataAdapter(getActivity(), recList,
                R.layout.strate_type_list_item,
                new String[]{"detail"}, new int[]{R.id.rec_detail}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Delegates unchanged, so rows render exactly as the base adapter binds detail
                // into rec_detail.
                return super.getView(position, convertView, parent);
            }
        };
        list_strate_types.setAdapter(adapter);
        final Fragment fragment1 = this;
        list_strate_types.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ListView lv = (ListView) parent;
                //得到具体对象
                Map<String, String> rec = (Map<String, String>) lv.getItemAtPosition(position);
                String typeCode = rec.get("code");
                if(typeCode.equals(customCaculateCode)){//自定义费率类型没有维护页面
                    return;
                }
                Fragment fragment = FragmentFactory.getStrateTypeFrag(typeCode);
                Bundle bundle = new Bundle();
                // The row's id becomes typeId, the key the edit screens read from their arguments.
                bundle.putLong("typeId", Long.parseLong(rec.get("id")));
                fragment.setArguments(bundle);
                FragmentManagerUtil.loadFragment(fragment1, fragment);
            }
        });
    }

    public static String fillParams(String msg, long typeId) {//用数据库一条记录填充自定义模板，生成文本费率表述
        Map<String, Strate> map = CaclulateModelFactory.getStrates(typeId);
        Pattern p = Pattern.compile("\\{[\\w_]*\\}"); // 取出所有{}之间的参数名称
        Matcher matcher = p.matcher(msg);
        StringBuffer sb = new StringBuffer();
        // Each {name} placeholder is replaced by the value stored under name, or by an empty
        // string when no such row exists. For example, "Free {free_long} min, {price1} per hour"
        // with free_long=30 and no price1 row gives "Free 30 min,  per hour".
        while (matcher.find()) {
            String temp = matcher.group();
            temp = temp.substring(1, temp.length() - 1);
            matcher.appendReplacement(sb, map.get(temp)!=null? map.get(temp).getValue() : "");
        }
        // Text after the last placeholder is copied unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }

    @Click(R.id.phone)
    public void btCall(){
        String phone = getString(R.string.phone);
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
