/*
 * Holds the app's language choice in static state: a fixed list of simplified Chinese and English,
 * and the current entry. The list is built lazily on first access, and at that point the current
 * language is also set, from the name saved under "language" in CommonDataManager or, when none is
 * saved, from the system locale. English is the fallback. setLanguage saves the new choice,
 * applies its locale to the app resources, and finishes every activity in the stack except the
 * last one.
 */
package com.dralevo.live.locale;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.dralevo.live.MyApplication;
import com.dralevo.live.util.CommonDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageManager {
    public static class Language{
        public Locale locale;
        public String name;

        Language(String name, Locale locale){
            this.locale = locale;
            this.name = name;
        }

        @Override
        public boolean equals(Object o) {
            // Languages match by display name alone; the locale is not compared.
            return o != null && o instanceof Language && name.equals(((Language) o).name);
        }
    }

    private static List<Language> languages;
    private static Language current;

    /**
     * Order matters: index 1 is English, which initLanguages uses as the fallback.
     */
    private static void loadLanguages(){
        languages.add(new Language("简体中文", Locale.SIMPLIFIED_CHINESE));
        languages.add(new Language("English", Locale.ENGLISH));
    }

    public static List<Language> getLanguages(){
        // Double check under the class lock, so only one thread builds the list.
        if(languages == null){
            synchronized(LanguageManager.class){
                if(languages == null){
                    initLanguages();
                }
            }
        }
        // Callers get a read-only view; the static list can change only through this class.
        return Collections.unmodifiableList(languages);
    }

    private static void initLanguages(){
        languages = new ArrayList<>();
        loadLanguages();
        String languageName = CommonDataManager.getInstance().getString("language");
        if(TextUtils.isEmpty(languageName)){
            Configuration config = MyApplication.getInstance().getResources().getConfiguration();
            boolean found = false;
            for(Language language : languages){
                // Locale.equals compares language and country exactly, so a system locale of zh_TW
                // matches neither entry and falls back to English. So does en_US, because
                // Locale.ENGLISH has no country.
                if(language.locale.equals(config.locale)){
                    found = true;
                    current = language;
                    break;
                }
            }
            if(found == false){
                current = languages.get(1);
            }
        }else{
            // The loop does not break; if two entries shared a name, the last match would win.
            for(Language language : languages){
                if(languageName.equals(language.name)){
                    current = language;
                }
            }
            // A saved name that matches no entry, such as one left from a removed language, also
            // falls back to English.
            if(current == null){
                current = languages.get(1);
            }
        }
    }

    /**
     * A null current triggers the lazy setup, which always sets current before returning.
     */
    public static Language getCurrentLanguage(){
        if(current == null){
            getLanguages();
        }
        return current;
    }

    public static boolean isCurrentLocale(Locale locale){
        if(current == null){
            getLanguages();
        }
        return current.locale.equals(locale);
    }

    /**
     * Saves the name, not the locale, so initLanguages can find the entry again by name on the
     * next launch.
     */
    public static void setLanguage(Language language){
        LanguageManager.current = language;
        CommonDataManager.getInstance().putString("language", language.name);
        Resources resources = MyApplication.getInstance().getResources();
        Configuration config = resources.getConfiguration();
        // setLocale exists only from API 17 on; older versions assign the public locale field
        // directly.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            config.setLocale(language.locale);
        }else{
            config.locale = language.locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        List<Activity> activities = com.dralevo.live.ActivityStack.getInstance().activities;
        // The loop stops one short of the end, so the last activity in the stack list stays open
        // while the others finish.
        for(int i = 0; i < activities.size() - 1; i++){
            activities.get(i).finish();
        }
    }
}
