/*
 * Holds fixed endpoint addresses: BASE_URL and the .php endpoints sit on one host, while static
 * .html pages such as version, lists, ads status and legal text sit on another.
 */
package com.app.indiavpn.utils

class WebApis {

    companion object {
        /**
         * Ends with a slash, so relative paths appended to it need no leading slash.
         */
        const val BASE_URL = "https://panel.example/api/"
        const val CHECK_UPDATE = "https://static-api.example/api/version.html"
        const val TERMS_AND_CONDITION = "https://static-api.example/api/terms_service.html"
        const val PRIVACY_POLICY = "https://static-api.example/api/privacy_policy.html"
        const val ABOUT_US = "https://static-api.example/api/about_us.html"
        const val COUNTRY_LIST = "https://static-api.example/api/country_list.html"
        const val SERVER_LIST = "https://static-api.example/api/server_list.html"
        const val ADD_FEEDBACK = "https://static-api.example/api/about_us.html"
        const val ADVERTISEMENT_STATUS = "https://static-api.example/api/ads.html"
        /**
         * CONNECT, DISCONNECT and SERVER_DETAIL are full URLs rather than paths relative to
         * BASE_URL, though they start with it.
         */
        const val CONNECT = "https://panel.example/api/connect.php"
        const val DISCONNECT = "https://panel.example/api/disconnect.php"
        const val SUBSCRIPTION_INFORMATION = "https://static-api.example/api/subscription_info.html"
        const val SERVER_DETAIL = "https://panel.example/api/country_server_details.php"
    }

}
