/*
 * Builds, without sending it, an ESC/POS command list for a parking charge receipt. It sets a
 * centered, double-height, double-width title, then switches to plain left-aligned text for the
 * park, plate, entry time, duration, fee and collector lines between two separator rules, and ends
 * with paper feeds. The caller passes the parking values in as strings, and the park name and
 * collector details come from the stored user info.
 */
package com.yc.parkcharge2.util;

import com.gprinter.command.EscCommand;
import com.gprinter.command.LabelCommand;
import com.yc.parkcharge2.MyApplication;
import com.yc.parkcharge2.entity.SysUser;

public class PrintUtil {

    public static EscCommand printCert(String carNo, String startTime, String timeLong, String charges) {
        //打印
        EscCommand esc = new EscCommand();
        // Resets the printer before any mode is set, so settings from an earlier job do not carry
        // over.
        esc.addInitializePrinter();

        // Feeds three blank lines before the title.
        esc.addPrintAndFeedLines((byte) 3);
        esc.addSelectJustification(EscCommand.JUSTIFICATION.CENTER);// 设置打印居中
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.ON, EscCommand.ENABLE.ON, EscCommand.ENABLE.OFF);// 设置为倍高倍宽
        esc.addText("停车收费凭证\n");
        esc.addPrintAndLineFeed();
        esc.addSelectPrintModes(EscCommand.FONT.FONTA, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF, EscCommand.ENABLE.OFF);// 取消倍高倍宽
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);// 设置打印左对齐
        esc.addText("=============================\r\n");

        // Without a stored user, the park name, collector name and phone print as empty text after
        // their labels.
        SysUser user = UserStoreUtil.getUserInfo(MyApplication.getInstances());
        String parkName = user == null ? "" : user.getParkName();
        String name = user == null ? "" : user.getName();
        String phone = user == null ? "" : user.getPhone();
        esc.addText("停车场名称:" + parkName + "\n");
        esc.addText("车牌号:" + carNo + "\n");
        esc.addText("入场时间:" + startTime + "\n");
        esc.addText("停车时长:" + timeLong + "\n");
        // The fee string is printed unchanged, with the yuan unit appended.
        esc.addText("费用:" + charges + "(元)" + "\n");
        esc.addText("收费员:" + name + "\n");
        esc.addText("收费员电话:" + phone + "\n");
        esc.addPrintAndLineFeed();
        esc.addSelectJustification(EscCommand.JUSTIFICATION.LEFT);
        esc.addText("=============================\r\n");
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        // Feeds eight lines after the footer so the last text moves out of the print head.
        esc.addPrintAndFeedLines((byte) 8);
        return esc;
    }
}
