/*
 * Groups the string constants used as tracking and share keys into nested interfaces, whose fields
 * are implicitly public static final. EventKeys holds page names, view states, click and action
 * identifiers, a location failure name and share event names; ShareKeys holds field names for
 * shared content. Consumers get the literal values, so changing a value changes the string they
 * receive.
 */
package com.quavafen.statistics;

public interface TrackingKeys {
    interface EventKeys {

        /**
         * Page names; note that "Login" is capitalised while the others are lower case.
         */
        interface PageKeys {
            String defaultPage = "default";
            String mainPage = "main";
            String loginPage = "Login";
            String minePage = "mine";
        }

        interface ViewStateKeys {
            /**
             * "State" is capitalised while "click" and "view" are not, so comparisons must match
             * exactly.
             */
            String state = "State";
            String click = "click";
            String view = "view";
        }

        interface MineClickKeys {
            String mineNewsClick = "mine_news_click";
            String mineInfoClick = "mine_info_click";
            String mineListClick = "mine_list_click";
            String mineMoneyClick = "mine_money_click";
        }

        /**
         * The values mix snake case, camel case and capitalised forms, and they are used exactly
         * as written.
         */
        interface ActionKeys {
            String loginPageName = "login_page";
            String getVoiceCode = "GetVoiceCode";         //获取语音验证码
            String getCode = "GetCode";                   //获取验证码
            String loginPageLogin = "LoginPage_Login";    //登录
            String loginPageClose = "LoginPage_Close";    //关闭
            String loginSuccess = "loginSuccess";         //登录成功
            String rightBanner = "right_banner";
            String mainTab = "mainTab";
            String mainMine = "mainMine";
            String mine = "mine";
            String mineLogin = "mineLogin";
            String ad = "ad";
        }

        interface LocationKeys {
            String locationFailed = "location_failed";    //定位失败
        }

        /**
         * Each share and share-success event has a plain name plus numbered variants from 1 to 5.
         */
        interface ShareEventKeys {
            String shareSuccess = "share_success";
            String shareSuccess1 = "share_success_1";
            String shareSuccess2 = "share_success_2";
            String shareSuccess3 = "share_success_3";
            String shareSuccess4 = "share_success_4";
            String shareSuccess5 = "share_success_5";

            String share = "share";
            String share1 = "share_1";
            String share2 = "share_2";
            String share3 = "share_3";
            String share4 = "share_4";
            String share5 = "share_5";
        }
    }

    /**
     * Field names for shared content: media, username and title.
     */
    interface ShareKeys {
        interface ShareContentKeys {
            String media = "media";
            String username = "username";
            String title = "title";
        }
    }
}
