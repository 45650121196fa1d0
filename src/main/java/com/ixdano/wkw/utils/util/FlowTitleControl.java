/*
 * Maps a numeric type code to the label and color resource shown on a FlowTitle and applies them
 * through setTitleParameter.
 */
package com.ixdano.wkw.utils.util;

import com.ixdano.wkw.R;
import com.ixdano.wkw.utils.mywidget.FlowTitle;

public class FlowTitleControl {
    /**
     * 将标题栏的初始样式设置
     */
    public static void setStyle(FlowTitle flowTitle,int otype) {
        // Only codes 1, 4, 6 and 7 get their own label and color; 0, 5, 51 and every unlisted code
        // fall back to the "其他" label with primaryColor.
        switch (otype) {
            case 0: {
                flowTitle.setTitleParameter("其他", R.color.primaryColor);
            }
            break;
            case 1: {
                flowTitle.setTitleParameter("书籍", R.color.orange);
            }
            break;
            case 4: {
                flowTitle.setTitleParameter("APP", R.color.green);
            }
            break;
            case 5: {
                flowTitle.setTitleParameter("其他", R.color.primaryColor);
            }
            break;
            case 6: {
                flowTitle.setTitleParameter("资源", R.color.resources);
            }
            break;
            case 7: {
                flowTitle.setTitleParameter("课程", R.color.lesson);
            }
            break;
            case 51: {
                flowTitle.setTitleParameter("其他", R.color.primaryColor);
            }
            break;
            default: {
                flowTitle.setTitleParameter("其他", R.color.primaryColor);
            }
            break;
        }
    }
}
