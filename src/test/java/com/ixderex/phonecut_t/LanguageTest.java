package com.ixderex.phonecut_t;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ApiServer;

import static org.junit.Assert.assertEquals;

/**
 * Each language of the login screen's list shows the login screen in that language (the list's
 * order: zh, tw, en, ru, it, uk, ko, es, pt, vi, th, ar, iw, hu, ka, tr, in, ph, ms, fr, fa, de,
 * hi), and after logging in the main screen's tabs follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    static final String[] LOGIN = {"登录", "登入", "Log in", "Войти", "Accedi", "Увійти", "로그인",
            "Iniciar sesión", "Iniciar sessão", "Đăng nhập", "เข้าสู่ระบบ", "تسجيل الدخول", "התחברות",
            "Bejelentkezés", "შესვლა", "Giriş yap", "Masuk", "Mag-log in", "Log masuk", "Se connecter",
            "ورود", "Anmelden", "लॉग इन करें"};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0, tmp.newFolder("standin"));
        LoggedInApp.registerAndLogin(server, "gina", "secret7");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static LoginActivity choose(LoginActivity login, int position) throws Exception {
        login.findViewById(R.id.bt_language).performClick();
        ListView list = login.languageDialog.findViewById(R.id.list_lg);
        list.performItemClick(null, position, position);
        return LoginScreen.follow(LoginActivity.class);
    }

    @Test
    public void eachLanguageShowsItsTranslation() throws Exception {
        LoginActivity login = LoginScreen.open();
        for (int i = 0; i < LOGIN.length; i++) {
            login = choose(login, i);
            assertEquals("language " + i, LOGIN[i], login.loginButton.getText().toString());
        }

        login = choose(login, 21); // Deutsch
        LoginScreen.setServer(login, server);
        login.userInput.setText("gina");
        login.passwordInput.setText("secret7");
        login.loginButton.performClick();
        ClassifyActivity main = LoginScreen.follow(ClassifyActivity.class);
        assertEquals("Start Einstellungen Profil",
                main.homeText.getText() + " " + main.setText.getText() + " " + main.meText.getText());
    }
}
