/*
 * Picks and runs a charging model and keeps the local fee-type tables. computeCharges uses the
 * model from ClassLoaderUtil when a custom class name is set. Otherwise it uses the StrateType
 * whose sign is "1", loads that type's Strate rows keyed by code, and creates CaclulateModel0 plus
 * the type's code by reflection. checkStrateType keeps exactly one type at sign "1", which is the
 * one computeCharges looks up.
 */
package com.yc.parkcharge2.calculate;

import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.entity.Strate;
import com.yc.parkcharge2.entity.StrateType;
import com.yc.parkcharge2.gen.StrateDao;
import com.yc.parkcharge2.gen.StrateTypeDao;
import com.yc.parkcharge2.util.ClassLoaderUtil;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaclulateModelFactory {

    /**
     * Computes with the user's downloaded model if there is one, else with the enabled
     * StrateType's CaclulateModel0<code>.
     */
    public static AbstractCalculateModel.ChargeCpuModel computeCharges(Date start, Date end) throws Exception {
        AbstractCalculateModel calculateModel;
        if (ClassLoaderUtil.getCustomCaculateClassName() != null) {
            calculateModel = ClassLoaderUtil.newInstance();
        } else {
            StrateType type = MyApplication.getInstances().getDaoSession().getStrateTypeDao().queryBuilder()
                    .where(StrateTypeDao.Properties.Sign.eq("1")).unique();
            // The class name is built from the code, e.g. code "7" gives
            // com.yc.parkcharge2.calculate.CaclulateModel07. Class.newInstance needs a public
            // no-argument constructor.
            calculateModel = (AbstractCalculateModel) Class.forName("com.yc.parkcharge2.calculate.CaclulateModel0" + type.getCode()).newInstance();
            calculateModel.setStrates(getStrates(type.getId()));
        }
        // the stay's length; models 01 and 08 reset it and count their own
        calculateModel.model.setTimeLong(new BigDecimal(end.getTime() - start.getTime()));
        return calculateModel.comput(start, end);
    }

    public static Map<String, Strate> getStrates(long typeId) {
        Map<String, Strate> map = new HashMap<>();
        for (Strate strate : getStrates2(typeId)) {
            // Rows with the same code overwrite each other, so the last one listed wins.
            map.put(strate.getCode(), strate);
        }
        return map;
    }

    public static List<Strate> getStrates2(long typeId) {
        return MyApplication.getInstances().getDaoSession().getStrateDao().queryBuilder()
                .where(StrateDao.Properties.TypeId.eq(typeId)).list();
    }

    /**
     * Makes typeId the enabled type: sign "1" for it, "0" for all others.
     */
    public static void checkStrateType(long typeId) {
        StrateTypeDao dao = MyApplication.getInstances().getDaoSession().getStrateTypeDao();
        List<StrateType> types = dao.loadAll();
        for (StrateType type : types) {
            // A typeId that matches no row leaves every type at "0".
            type.setSign(type.getId() == typeId ? "1" : "0");
        }
        // All rows are written in one transaction, so readers never see two types enabled.
        dao.updateInTx(types);
    }
}
