package com.dalrotia.tata.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.dalrotia.tata.AppTest;
import com.dalrotia.tata.main.ui.StartAcitvity;
import com.dalrotia.tata.main.ui.WelcomeActivity;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void aFreshInstallGoesToTheIntro() {
        Activity welcome = launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        pass(2100);
        Activity next = follow(welcome);
        assertEquals(StartAcitvity.class, next.getClass());
        pass(3000);
        System.out.println("SHOWN:\n" + shown(next));
    }
}
