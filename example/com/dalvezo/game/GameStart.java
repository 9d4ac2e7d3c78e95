/*
 * Drives one payment the way a game would, as a runnable program. It starts a PayServer and
 * publishes its address in the pay.base.url system property, then builds a Robolectric activity,
 * initialises BSPSDK with it, registers a pay listener and pays an order read from a properties
 * file. If the SDK started an activity, that intent is opened as the pay panel: its state is
 * printed and its confirm button clicked. Otherwise the outcome is printed at once. The listener
 * reports back only through listenerSaw, and waitFor keeps draining the main looper so that posted
 * callbacks and the panel's work actually run.
 */
package com.dalvezo.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvezo.sdk.BSPSDK;
import com.dalvezo.sdk.IBSPSDKPayListener;
import com.dalvezo.sdk.PayParams;
import com.dalvezo.sdk.PayResult;
import com.mivarex.pay.R;
import com.mivarex.pay.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import payserver.PayServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start: a game's part of the pay flow, with Robolectric as the phone and the pay-server stand-in.
 * mvn -q test-compile exec:exec@start -Dorder=example/order.properties
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * Static because both the anonymous listener and printOutcome use it. While it is empty no pay
     * callback has arrived yet, which is what every wait on its length tests.
     */
    private static final StringBuilder listenerSaw = new StringBuilder();

    public static void main(String[] args) {
        // payFromTheGame reads the order path back from this property, so an argument is required;
        // with none, args[0] throws before any test runs.
        System.setProperty("order", args[0]);
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        // The exit status is 0 only when the test passed, so a build step running this program can
        // check the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void payFromTheGame() throws Exception {
        PayServer server = new PayServer(0).start();
        // Must be set before the SDK or the panel first talks to the server: the pay-side
        // Injection reads this property only once, when its Retrofit client is built.
        System.setProperty("pay.base.url", server.baseUrl());

        // The game's part: what a game does with the SDK.
        Application application = RuntimeEnvironment.getApplication();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BSPSDK sdk = BSPSDK.getInstance();
        // Same order BSPSDKTest.setUp uses: application hook first, then init with the activity
        // that will start the panel.
        sdk.onAppCreate(application);
        sdk.init(game);
        sdk.setSDKPayListener(new IBSPSDKPayListener() {
            @Override
            public void onPaySuccess(PayResult result) {
                listenerSaw.append("onPaySuccess ").append(result.getProductID()).append(' ').append(result.getProductName());
            }

            @Override
            public void onPayFail(int errCode, String msg) {
                listenerSaw.append("onPayFail ").append(errCode).append(' ').append(msg);
            }
        });
        // readOrder throws on a missing file or a non-numeric price or buyNum, so a bad order file
        // fails the test before pay is called.
        sdk.pay(readOrder(System.getProperty("order")));

        // The phone's part: the pay service opens from the intent that BSPSDK started.
        Intent started = shadowOf(game).getNextStartedActivity();
        // getNextStartedActivity also removes the intent from the shadow's queue, so it can be
        // read only once.
        if (started == null) {
            // BSPSDK refused the order, no panel started.
            printOutcome(server);
            return;
        }
        // Building the panel from the started intent hands it the extras BSPSDK put there;
        // BSPSDKTest shows the order travelling as JSON in bsp_bridge_order.
        MainActivity panel = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        TextView coupons = panel.findViewById(R.id.tv_coupon);
        // The coupon line is filled only after the panel's coupon request returns. Waiting for it
        // means the panel is fully loaded before its state is printed or the button clicked.
        waitFor(() -> coupons.getText().length() > 0);
        Button pay = panel.findViewById(R.id.btn_confirm_pay);
        // Prints the fee, the button label, which pay ways are visible and chosen, whether WeChat
        // is marked not installed, and the coupon text.
        System.out.println("panel: " + ((TextView) panel.findViewById(R.id.feename)).getText() + " | " + pay.getText()
                + " | alipay " + shown(panel, R.id.ll_alipay) + (shown(panel, R.id.iv_selected_alipay) ? " (chosen)" : "")
                + ", wechat " + shown(panel, R.id.ll_wechat) + (shown(panel, R.id.iv_selected_wxpay) ? " (chosen)" : "")
                + (shown(panel, R.id.tv_wx_not_installed) ? " (not installed)" : "") + " | coupons: " + coupons.getText());
        pay.performClick();
        // Both conditions are awaited because the panel can be finishing before the result reaches
        // the game's listener.
        waitFor(() -> panel.isFinishing() && listenerSaw.length() > 0);
        printOutcome(server);
    }

    /**
     * Shared end of both paths, refused order or panel: waits for the listener, prints what it saw
     * and what the server received, then stops the server.
     */
    private static void printOutcome(PayServer server) throws InterruptedException {
        waitFor(() -> listenerSaw.length() > 0);
        System.out.println("game listener: " + listenerSaw);
        // Gives uploads sent after the listener fires, such as a fail report, time to reach the
        // server before received is read.
        Thread.sleep(500);
        for (PayServer.Request r : server.received) {
            System.out.println("server received: " + r.path() + " " + r.body());
        }
        server.stop();
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Reads the file as UTF-8 so that non-ASCII product names load intact; Properties.load on a
     * raw stream would use ISO-8859-1. appId and orderID have no default and stay null when
     * absent, which BSPSDKTest shows pay refusing with fail:8. price defaults to 0 and is in fen,
     * so price=600 is 6.00 yuan. buyNum defaults to 1, and the remaining fields default to an
     * empty string.
     */
    private static PayParams readOrder(String file) throws Exception {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        PayParams order = new PayParams();
        order.setAppId(p.getProperty("appId"));
        order.setOrderID(p.getProperty("orderID"));
        order.setPrice(Long.parseLong(p.getProperty("price", "0")));
        order.setBuyNum(Integer.parseInt(p.getProperty("buyNum", "1")));
        order.setProductId(p.getProperty("productId", ""));
        order.setProductName(p.getProperty("productName", ""));
        order.setProductDesc(p.getProperty("productDesc", ""));
        order.setPayNotifyUrl(p.getProperty("payNotifyUrl", ""));
        order.setTimeStart(p.getProperty("timeStart", ""));
        order.setTimeExpire(p.getProperty("timeExpire", ""));
        order.setUid(p.getProperty("uid", ""));
        order.setExtension(p.getProperty("extension", ""));
        order.setSign(p.getProperty("sign", ""));
        return order;
    }

    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // A 15-second deadline. On timeout waitFor returns without failing, so the caller's next
        // step is where a stuck flow shows up.
        long end = System.currentTimeMillis() + 15_000;
        // do-while, so the looper is drained at least once even when the condition already holds
        // on entry.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!cond.getAsBoolean() && System.currentTimeMillis() < end);
        // One last drain runs anything posted during the final sleep before the caller reads
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
