/*
 * Exposes a platform repository to Weex JavaScript as a module of pass-through methods, each
 * handing its string payload m_code (plus action or key in two cases) on unchanged. Every method
 * first calls PlatformEngine.setup() and only then reaches the repository through the
 * PlatformEngineHolder singleton, so whichever method JS happens to call first, setup has already
 * run. Methods returning String answer JS synchronously on the JS thread (uiThread = false), which
 * waits for the repository. Void methods wrap the JSCallback in an IAsyncJsonCallback and return
 * at once, and the reply reaches JS later. No method here checks or alters its inputs.
 */
package com.brilara.android.extern.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.meltavex.base.IAsyncJsonCallback;
import com.meltavex.platform.PlatformEngine;
import com.meltavex.platform.PlatformEngineHolder;

public class WXDataModule extends WXModule {

    private String m_strColumns = null;

    /**
     * Asynchronous: returns immediately, and the JS callback fires later with whatever dataStr the
     * repository's add_order reports.
     */
    @JSMethod(uiThread = false)
    public void add_order(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        // Adapts the repository's two-argument callback to Weex's one-argument JSCallback; status
        // is dropped here, so JS receives dataStr alone.
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                // invoke is JSCallback's one-shot delivery; a null callback fails only when the
                // reply arrives, not when add_order is called.
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().add_order(m_code, o);
    }

    /**
     * Synchronous and argument-free: the repository's String result becomes the JS return value.
     */
    @JSMethod(uiThread = false)
    public String clear_storage() {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().clear_storage();
    }

    /**
     * Same async wrapper as add_order, routed to the repository's discount_all with m_code
     * unchanged.
     */
    @JSMethod(uiThread = false)
    public void discount_all(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().discount_all(m_code, o);
    }

    /**
     * Async; forwards m_code to discount_get and relays only its dataStr to JS.
     */
    @JSMethod(uiThread = false)
    public void discount_get(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().discount_get(m_code, o);
    }

    /**
     * The only async method with two inputs; action and m_code keep their order when passed to
     * do_async_do_action.
     */
    @JSMethod(uiThread = false)
    public void do_async_do_action(String action, String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().do_async_do_action(action, m_code, o);
    }

    /**
     * Synchronous counterpart of do_async_do_action: key and m_code go to do_sync_get_data, whose
     * String is returned straight to JS.
     */
    @JSMethod(uiThread = false)
    public String do_sync_get_data(String key, String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().do_sync_get_data(key, m_code);
    }

    /**
     * Synchronous; the JS thread waits for get_ads and receives its String directly.
     */
    @JSMethod(uiThread = false)
    public String get_ads(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().get_ads(m_code);
    }

    /**
     * Async; m_code goes to get_brand_list_count and the reply's dataStr comes back through
     * callback.
     */
    @JSMethod(uiThread = false)
    public void get_brand_list_count(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_brand_list_count(m_code, o);
    }

    /**
     * Async; same wrapper pattern, targeting get_brand_page_list.
     */
    @JSMethod(uiThread = false)
    public void get_brand_page_list(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_brand_page_list(m_code, o);
    }

    /**
     * Async; relays get_change_records_page_list's dataStr, discarding its status.
     */
    @JSMethod(uiThread = false)
    public void get_change_records_page_list(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_change_records_page_list(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_branch.
     */
    @JSMethod(uiThread = false)
    public void get_company_branch(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_branch(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_claim and relays the reply.
     */
    @JSMethod(uiThread = false)
    public void get_company_claim(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_claim(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_comprehensive_search.
     */
    @JSMethod(uiThread = false)
    public void get_company_comprehensive_search(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_comprehensive_search(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_detail_detail, name kept as the repository spells it.
     */
    @JSMethod(uiThread = false)
    public void get_company_detail_detail(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_detail_detail(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_investment.
     */
    @JSMethod(uiThread = false)
    public void get_company_investment(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_investment(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_main_member.
     */
    @JSMethod(uiThread = false)
    public void get_company_main_member(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_main_member(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_search; see get_company_search_condition for its
     * sibling call.
     */
    @JSMethod(uiThread = false)
    public void get_company_search(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_search(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_search_condition.
     */
    @JSMethod(uiThread = false)
    public void get_company_search_condition(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_search_condition(m_code, o);
    }

    /**
     * Async; forwards m_code to get_company_shareholder.
     */
    @JSMethod(uiThread = false)
    public void get_company_shareholder(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_company_shareholder(m_code, o);
    }

    /**
     * Async; forwards m_code to get_guanggao, distinct from the synchronous get_ads.
     */
    @JSMethod(uiThread = false)
    public void get_guanggao(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_guanggao(m_code, o);
    }

    /**
     * Async; forwards m_code to get_init_user_by_invitation_code.
     */
    @JSMethod(uiThread = false)
    public void get_init_user_by_invitation_code(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_init_user_by_invitation_code(m_code, o);
    }

    /**
     * Async; forwards m_code to get_login_by_verify_code.
     */
    @JSMethod(uiThread = false)
    public void get_login_by_verify_code(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_login_by_verify_code(m_code, o);
    }

    /**
     * Async; forwards m_code to get_login_phone_and_pwd and relays only dataStr.
     */
    @JSMethod(uiThread = false)
    public void get_login_phone_and_pwd(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_login_phone_and_pwd(m_code, o);
    }

    /**
     * Async; forwards m_code to get_login_verify_code.
     */
    @JSMethod(uiThread = false)
    public void get_login_verify_code(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_login_verify_code(m_code, o);
    }

    /**
     * Async; forwards m_code to get_nianbao.
     */
    @JSMethod(uiThread = false)
    public void get_nianbao(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_nianbao(m_code, o);
    }

    /**
     * Async; forwards m_code to get_nianbao_year_list.
     */
    @JSMethod(uiThread = false)
    public void get_nianbao_year_list(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_nianbao_year_list(m_code, o);
    }

    /**
     * Async; forwards m_code to get_order_list.
     */
    @JSMethod(uiThread = false)
    public void get_order_list(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_order_list(m_code, o);
    }

    /**
     * Synchronous; get_page_cache_list's String is returned directly while the JS thread waits.
     */
    @JSMethod(uiThread = false)
    public String get_page_cache_list(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().get_page_cache_list(m_code);
    }

    /**
     * Async; forwards m_code to get_pay_info and relays its dataStr.
     */
    @JSMethod(uiThread = false)
    public void get_pay_info(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_pay_info(m_code, o);
    }

    /**
     * Synchronous; returns get_product_pay_data's String directly to JS.
     */
    @JSMethod(uiThread = false)
    public String get_product_pay_data(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().get_product_pay_data(m_code);
    }

    /**
     * Async; forwards m_code to get_qiye_zhaopin.
     */
    @JSMethod(uiThread = false)
    public void get_qiye_zhaopin(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_qiye_zhaopin(m_code, o);
    }

    /**
     * Synchronous; returns get_search_filter_level_data's String directly.
     */
    @JSMethod(uiThread = false)
    public String get_search_filter_level_data(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().get_search_filter_level_data(m_code);
    }

    /**
     * Synchronous; returns get_search_filter_sub_level_data's String directly.
     */
    @JSMethod(uiThread = false)
    public String get_search_filter_sub_level_data(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().get_search_filter_sub_level_data(m_code);
    }

    /**
     * Async; forwards m_code to get_signup_verify_code.
     */
    @JSMethod(uiThread = false)
    public void get_signup_verify_code(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_signup_verify_code(m_code, o);
    }

    /**
     * Synchronous; one of the storage calls alongside set_storage, remove_storage and
     * clear_storage, all answered without a callback.
     */
    @JSMethod(uiThread = false)
    public String get_storage(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().get_storage(m_code);
    }

    /**
     * Async; forwards m_code to get_user_claim.
     */
    @JSMethod(uiThread = false)
    public void get_user_claim(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_user_claim(m_code, o);
    }

    /**
     * Async; forwards m_code to get_xingzhengchu.
     */
    @JSMethod(uiThread = false)
    public void get_xingzhengchu(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().get_xingzhengchu(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_executed_info and relays the reply's dataStr.
     */
    @JSMethod(uiThread = false)
    public void pay_executed_info(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_executed_info(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_identity_verification.
     */
    @JSMethod(uiThread = false)
    public void pay_identity_verification(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_identity_verification(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_illegal_tax_info.
     */
    @JSMethod(uiThread = false)
    public void pay_illegal_tax_info(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_illegal_tax_info(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_load_blacklist.
     */
    @JSMethod(uiThread = false)
    public void pay_load_blacklist(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_load_blacklist(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_multi_borrowing.
     */
    @JSMethod(uiThread = false)
    public void pay_multi_borrowing(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_multi_borrowing(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_neg_tax_info.
     */
    @JSMethod(uiThread = false)
    public void pay_neg_tax_info(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_neg_tax_info(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_p2p.
     */
    @JSMethod(uiThread = false)
    public void pay_p2p(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_p2p(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_public_company_ab.
     */
    @JSMethod(uiThread = false)
    public void pay_public_company_ab(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_public_company_ab(m_code, o);
    }

    /**
     * Async; forwards m_code to pay_public_company_xsb.
     */
    @JSMethod(uiThread = false)
    public void pay_public_company_xsb(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().pay_public_company_xsb(m_code, o);
    }

    /**
     * Async; forwards m_code to product_get.
     */
    @JSMethod(uiThread = false)
    public void product_get(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().product_get(m_code, o);
    }

    /**
     * Synchronous; returns remove_storage's String directly.
     */
    @JSMethod(uiThread = false)
    public String remove_storage(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().remove_storage(m_code);
    }

    /**
     * Synchronous and single-argument: whatever m_code carries is all set_storage receives.
     */
    @JSMethod(uiThread = false)
    public String set_storage(String m_code) {
        PlatformEngine.setup();
        return PlatformEngineHolder.getInstance().getRepository().set_storage(m_code);
    }

    /**
     * Async; forwards m_code to upload_image and relays its dataStr once the repository answers.
     */
    @JSMethod(uiThread = false)
    public void upload_image(String m_code, final JSCallback callback) {
        PlatformEngine.setup();
        IAsyncJsonCallback o = new IAsyncJsonCallback() {
            @Override
            public void call(String status, String dataStr) {
                callback.invoke(dataStr);
            }
        };
        PlatformEngineHolder.getInstance().getRepository().upload_image(m_code, o);
    }
}
