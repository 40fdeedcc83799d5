/*
 * Keeps app users as system accounts of one fixed type through Android's AccountManager, storing
 * each user's ID as account user data under the key "userId". Every method gets the manager from
 * the given Context and scans the accounts of that type, matching by account name or by stored ID.
 * Adding refuses a name that already exists, and the lookups return false or null when nothing
 * matches.
 */
package com.valrevia.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class AccountManagerHelper {

    private static final String TAG = "AccountManagerHelper";

    /**
     * Every lookup filters by this type, so accounts of other types are never seen or changed
     * here.
     */
    private static final String ACCOUNT_TYPE = "com.lanlabex.account";

    /**
     * 添加用户账号
     * @param context
     * @param userName 账号名
     * @param userId 用户ID
     * @return
     */
    public static boolean addUserAccount(Context context, String userName, String userId) {
        // The duplicate check scans by name before creating, so a name already present returns
        // false and its stored data is left untouched.
        AccountManager mAccountManager = getAccountManager(context);
        // 检查用户是否已存在
        if (isUserExists(context, userName)) {
            Log.d(TAG, "User already exists: " + userName);
            return false;
        }

        // 创建新账户
        Account account = new Account(userName, ACCOUNT_TYPE);
        // No password and no extras are passed; if the system refuses the account, no user data is
        // written and false is returned.
        boolean success = mAccountManager.addAccountExplicitly(account, null, null);

        if (success) {
            // 存储用户ID等附加数据
            mAccountManager.setUserData(account, "userId", userId);
            // The name is also kept as user data, though every lookup here matches on account.name
            // instead.
            mAccountManager.setUserData(account, "userName", userName);
            Log.d(TAG, "Account added for user: " + userName);
        } else {
            Log.d(TAG, "Failed to add account for user: " + userName);
        }

        return success;
    }

    /**
     * 检查指定用户是否已在本设备登录
     * @param context Context
     * @param userName 账号名
     * @return
     */
    public static boolean isUserExists(Context context, String userName) {
        AccountManager mAccountManager = getAccountManager(context);
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

        // Exact, case-sensitive match; a null userName never matches because equals is called on
        // the account name.
        for (Account account : accounts) {
            if (account.name.equals(userName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 移除用户账号
     * @param context Context
     * @param userName 账号名
     * @return
     */
    public static boolean removeUserAccount(Context context,String userName) {
        AccountManager mAccountManager = getAccountManager(context);
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

        for (Account account : accounts) {
            if (account.name.equals(userName)) {
                // Removal passes no callback or handler, and true is returned as soon as the
                // request is issued for the first matching name.
                mAccountManager.removeAccount(account, null, null);
                Log.d(TAG, "Account removed for user: " + userName);
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有已登录的用户信息列表
     * @param context Context
     * @return String[用户名, 用户ID]
     */
    public static String[][] getAllUsersInfo(Context context) {
        AccountManager mAccountManager = getAccountManager(context);
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);
        // One row per account, in the order getAccountsByType returns them; with no accounts the
        // result is an empty array, not null, and a row's userId is null if none was stored.
        String[][] usersInfo = new String[accounts.length][2];

        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            String userId = mAccountManager.getUserData(account, "userId");
            usersInfo[i] = new String[]{account.name, userId};
        }

        return usersInfo;
    }

    /**
     * 根据用户账号获取用户信息
     * @param context Context
     * @param userName 账号名
     * @return String[用户名, 用户ID]
     */
    public static String[] getUserInfo(Context context, String userName) {
        AccountManager mAccountManager = getAccountManager(context);
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

        for (Account account : accounts) {
            if (account.name.equals(userName)) {
                String userId = mAccountManager.getUserData(account, "userId");
                // Returns the passed name, which at this point equals the account name.
                return new String[]{userName, userId};
            }
        }
        // Null, not an empty array, when no account has this name.
        return null;
    }

    /**
     * 根据用户ID判断是否存在已登录用户信息
     * @param context Context
     * @param userId 用户ID
     * @return
     */
    public static boolean isUserExistsByUserId(Context context, String userId) {
        AccountManager mAccountManager = getAccountManager(context);
        Account[] accounts = mAccountManager.getAccountsByType(ACCOUNT_TYPE);

        for (Account account : accounts) {
            String storedUserId = mAccountManager.getUserData(account, "userId");
            // Accounts with a null or empty stored ID are skipped, so a null or empty userId
            // argument never matches.
            if (!TextUtils.isEmpty(storedUserId) && storedUserId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static AccountManager getAccountManager(Context context) {
        return AccountManager.get(context);
    }

}
