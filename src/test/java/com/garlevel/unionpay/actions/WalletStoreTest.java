/*
 * Runs WalletStore's account query through the flux Dispatcher against Host.SERVER. It checks the
 * AcctQueryNewAction posted back: which accounts are available and selected, and what error a
 * failed session carries.
 */
package com.garlevel.unionpay.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlevel.unionpay.Host;
import com.garlevel.unionpay.ServerUrls;
import com.garlevel.unionpay.credential.WalletInfo;
import com.garlevel.unionpay.service.WalletServiceImpl;
import com.garlevel.unionpay.utils.GlobalInfo;
import com.garlevel.walletcore.common.ApiConfig;
import com.garlevel.walletcore.common.flux.Dispatcher;
import com.garlevel.walletcore.common.flux.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletStoreTest {
    /**
     * Filled by the store's change listener and awaited by queryAccounts. It starts null in every
     * test because JUnit builds a fresh instance per test method.
     */
    private Store.Action answer;

    /**
     * Order matters. ServerUrls and WalletServiceImpl are set up before the store is built, and
     * the token is saved in GlobalInfo for the request. The store is registered with the
     * Dispatcher before the SCAN_PAY query is posted, and unregistered afterwards so it does not
     * stay registered into the next test.
     */
    private WalletStore.AcctQueryNewAction queryAccounts(String token) {
        new Host();
        ServerUrls.setApplication(RuntimeEnvironment.getApplication());
        WalletServiceImpl.init(new ApiConfig.Builder().baseUrls(ServerUrls.currentBaseUrls).build());
        GlobalInfo.setToken(RuntimeEnvironment.getApplication(), token);
        WalletStore store = new WalletStore();
        Dispatcher.getInstance().register(store);
        store.register(new Store.OnChangeListener() {
            @Override
            public void onChange(Store store, Store.Action action) {
                answer = action;
            }

            @Override
            public void onError(Store store, Store.Action action, String errFlag) {
            }
        });
        Dispatcher.getInstance().post(store, WalletStore.AcctQueryNewAction.class, "SCAN_PAY");
        Host.waitFor(() -> answer != null);
        Dispatcher.getInstance().unregister(store);
        return (WalletStore.AcctQueryNewAction) answer;
    }

    @Test
    public void closedAndExpiredAccountsAreUnavailableAndOnlyTheFirstUsableIsSelected() {
        WalletStore.AcctQueryNewAction result = queryAccounts(Host.TOKEN);
        assertNull(result.errorMessage);
        List<WalletInfo> accounts = result.accounts;
        assertEquals(4, accounts.size());
        // Accounts 0 and 3 are available and 1 and 2 are not, with 1 giving a closed-account
        // reason. Only account 0 is selected, though 3 is usable too.
        assertTrue(accounts.get(0).available && accounts.get(0).selected);
        assertFalse(accounts.get(1).available || accounts.get(1).selected);
        assertEquals("账户已销户", accounts.get(1).disableReason);
        assertFalse(accounts.get(2).available || accounts.get(2).selected);
        assertTrue(accounts.get(3).available);
        assertFalse(accounts.get(3).selected);
    }

    @Test
    public void anUnknownSessionComesBackAsTheRawCM2001() {
        // The server's code CM2001 comes through as errorMessage as it stands, not turned into
        // text.
        assertEquals("CM2001", queryAccounts("unknown-token").errorMessage);
    }
}
