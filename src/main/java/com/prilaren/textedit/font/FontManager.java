/*
 * Keeps the app-wide catalog of text fonts, read once from a JSON asset. It resolves each entry to
 * a Typeface from bundled assets or from a downloaded file under the external files directory
 * textedit/font. getFonts loads the catalog lazily through loadLocalConfig, which flattens the
 * grouped items, adjusts them and sorts them by locale. Lookups by id or name then walk that list.
 * A font's state (1 bundled or default, 2 downloaded, 0 missing) decides whether downloadFont
 * fetches it through DownloadHelper, and downloadFonts chains those downloads through listener
 * callbacks. downloadAllFonts also starts a 5-second timer on the main thread that reports
 * completion regardless of the downloads.
 */
package com.prilaren.textedit.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.prilaren.AppState;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.texteditassist.util.AssetCopier;
import com.prilaren.utils.FileUtils;
import com.prilaren.texteditassist.util.MarketUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FontManager {
   /**
    * Created eagerly at class load, so AppState.context must already be set, because the
    * constructor resolves the font directory through it.
    */
   public static volatile FontManager instance = new FontManager();
   private final String defaultName;
   private List<HTTextFontItem> fallbackFonts;
   /**
    * Holds downloaded font files; getExternalFilesDir can return null when external storage is
    * unavailable, so getFontPath resolves it again.
    */
   private File fontDir;
   private List<HTTextFontItem> fonts;
   /**
    * Set after the first loadLocalConfig attempt, even a failed one; only together with a
    * non-empty list does it stop a reload.
    */
   private volatile boolean loaded;

   private FontManager() {
      this.fonts = new ArrayList<>();
      this.fallbackFonts = new ArrayList<>();
      this.defaultName = "Default";
      this.loaded = false;
      this.fontDir = this.getContext().getExternalFilesDir("textedit/font");
   }

   // After 5 seconds, reports completion and logs an event if any of the fonts is still missing.
   private void startDownloadTimeout(final FontLoadListener listener, final List<String> fontNames) {
      (new CountDownTimer(5000L, 5000L) {
         @Override
         public void onFinish() {
            if (listener != null) {
               // The listener hears true at the timeout whatever the downloads did, separately
               // from the completion that downloadFonts reports.
               listener.onComplete(true);
            }

            for (int i = 0; i < fontNames.size(); ++i) {
               // State 0 means there is neither a bundled asset nor a downloaded file; one missing
               // font is enough, and the break keeps it to a single event.
               if (FontManager.this.getFontStateByName(fontNames.get(i)) == 0) {
                  AnalyticsHelper.sendEvent("功能转化", "动画_字体下载失败");
                  break;
               }
            }

            this.cancel();
         }

         @Override
         public void onTick(long millisUntilFinished) {
         }
      }).start();
   }

   // Orders Chinese fonts depending on the locale; the "Default" font is never moved.
   private void sortFonts() {
      // Values 1 and 2 select their own orderings; any other value uses the third branch.
      final int localeIndex = MarketUtil.getLocaleIndex();
      Collections.sort(this.fonts, new Comparator<HTTextFontItem>() {
         @Override
         public int compare(HTTextFontItem first, HTTextFontItem second) {
            // Any pair that involves Default compares as equal.
            if (!first.name.equals("Default") && !second.name.equals("Default")) {
               // Locale 1 puts fonts with chineseFontFlag > 0 before unflagged ones, with flagged
               // fonts in ascending order: flags 3, 0, 1 sort to 1, 3, 0.
               if (localeIndex == 1) {
                  if (first.chineseFontFlag() > 0 && second.chineseFontFlag() == 0) {
                     return -1;
                  } else if (first.chineseFontFlag() > 0 && second.chineseFontFlag() > 0) {
                     if (first.chineseFontFlag() < second.chineseFontFlag()) {
                        return -1;
                     } else {
                        return first.chineseFontFlag() > second.chineseFontFlag() ? 1 : 0;
                     }
                  } else {
                     return second.chineseFontFlag() > 0 ? 1 : 0;
                  }
               } else if (localeIndex == 2) {
                  if (first.chineseFontFlag() > 0 && second.chineseFontFlag() == 0) {
                     return -1;
                  } else if (first.chineseFontFlag() > 0 && second.chineseFontFlag() > 0) {
                     if (first.chineseFontFlag() < second.chineseFontFlag()) {
                        return 1;
                     } else {
                        return first.chineseFontFlag() > second.chineseFontFlag() ? -1 : 0;
                     }
                  } else {
                     return second.chineseFontFlag() > 0 ? 1 : 0;
                  }
               } else if (first.chineseFontFlag() > 0 && second.chineseFontFlag() == 0) {
                  return 1;
               } else if (first.chineseFontFlag() > 0 && second.chineseFontFlag() > 0) {
                  if (first.chineseFontFlag() < second.chineseFontFlag()) {
                     return 1;
                  } else {
                     return first.chineseFontFlag() > second.chineseFontFlag() ? -1 : 0;
                  }
               } else {
                  return second.chineseFontFlag() > 0 ? -1 : 0;
               }
            } else {
               return 0;
            }
         }
      });
   }

   /**
    * Falls back to the first entry, so the caller must ensure the list is non-empty; findFont
    * checks this before calling.
    */
   private HTTextFontItem getDefaultFont() {
      for (int i = 0; i < this.fonts.size(); ++i) {
         if (this.fonts.get(i).name.equals("Default")) {
            return this.fonts.get(i);
         }
      }

      return this.fonts.get(0);
   }

   /**
    * Matches on the display name, the full file name or the file name without its extension, and
    * the first match in list order wins. For example, "Lobster" matches file "Lobster.ttf". An
    * unmatched name yields the default font, and null is returned only when the catalog is empty.
    */
   public HTTextFontItem findFont(String fontName) {
      for (int i = 0; i < this.getFonts().size(); ++i) {
         HTTextFontItem item = this.getFonts().get(i);
         if (item.name.equals(fontName)) {
            return item;
         }

         if (item.file.equals(fontName)) {
            return item;
         }

         int extensionIndex = item.file.lastIndexOf(".");
         if (extensionIndex < 0) {
            extensionIndex = 0;
         }

         String baseName = item.file.substring(0, extensionIndex);
         if (item.name.equals(fontName) || baseName.equals(fontName)) {
            return item;
         }
      }

      return this.getFonts().size() > 0 ? this.getDefaultFont() : null;
   }

   public HTTextFontItem getFontById(int id) {
      for (int i = 0; i < this.fonts.size(); ++i) {
         if (this.fonts.get(i).id == id) {
            return this.fonts.get(i);
         }
      }

      return null;
   }

   // Returns 1 for a built-in font, 2 for a downloaded one and 0 when the font is missing.
   public int getFontStateById(int id) {
      // Id 0 counts as built-in without any lookup.
      if (id == 0) {
         return 1;
      } else {
         HTTextFontItem item = this.getFontById(id);
         Typeface typeface = null;

         try {
            // createFromAsset throws when the asset does not exist; the exception is swallowed so
            // the check falls through to the downloaded file.
            typeface = Typeface.createFromAsset(this.getContext().getAssets(), "textedit/font/" + item.file);
         } catch (Exception e) {
         }

         if (typeface != null) {
            return 1;
         } else {
            String path = this.getFontPath(item);
            return (new File(path)).exists() ? 2 : 0;
         }
      }
   }

   /**
    * The font's Typeface: the asset textedit/font/<file>, else the downloaded file, null while
    * neither is there. Id 0, an unknown id and a font without a file give the default.
    */
   public Typeface getTypefaceById(int id) {
      HTTextFontItem item = this.getFontById(id);
      if (item == null || TextUtils.isEmpty(item.file)) {
         return Typeface.DEFAULT;
      }

      try {
         return Typeface.createFromAsset(this.getContext().getAssets(), "textedit/font/" + item.file);
      } catch (Exception e) {
      }

      String path = this.getFontPath(item);
      return (new File(path)).exists() ? Typeface.createFromFile(path) : null;
   }

   public String getFontPath(HTTextFontItem item) {
      // Retried here because the constructor's lookup may have returned null.
      if (this.fontDir == null) {
         this.fontDir = this.getContext().getExternalFilesDir("textedit/font");
      }

      // For file "Lobster.ttf" this gives fontDir + "/Lobster.ttf", the same path that
      // downloadFont writes to and the state checks read.
      return this.fontDir + "/" + item.file;
   }

   /**
    * Synchronized so that concurrent first calls do not both fill the list.
    */
   public synchronized void loadLocalConfig() {
      if (this.loaded && this.fonts != null && this.fonts.size() > 0) {
         return;
      }

      try {
         if (this.fonts == null) {
            this.fonts = new ArrayList<>(150);
         }

         // Clearing first keeps a retry after an earlier partial load from leaving duplicates.
         this.fonts.clear();
         InputStream stream = AssetCopier.instance.openAsset("textedit/config/hype_text_font.json");
         String json = FileUtils.readStream(stream);
         stream.close();
         JSONArray items = new JSONArray();
         // The JSON is an array of groups, each with an "items" array; all items are merged into
         // one list in group order.
         JSONArray groups = JSONArray.parseArray(json);

         for (int i = 0; i < groups.size(); ++i) {
            items.addAll(groups.getJSONObject(i).getJSONArray("items"));
         }

         for (int i = 0; i < items.size(); ++i) {
            HTTextFontItem item = items.getObject(i, HTTextFontItem.class);
            if (TextUtils.isEmpty(item.name)) {
               item.name = "Default";
            }

            // Times New Roman always gets this file and byte count, overriding the config.
            if (item.name.equals("Times New Roman")) {
               item.file = "Times New Roman.ttf";
               item.byteCount = 1195688;
            }

            // Every entry's category is overwritten with Basic.
            item.category = "Basic";
            this.fonts.add(item);
         }

         this.sortFonts();
      } catch (Exception e) {
         // On any failure the error is logged, and the entries added before it stay in the list
         // unsorted.
         Log.e("HTTextFontHelper", "loadLocalConfig: " + e.getLocalizedMessage());
      }

      // Because an empty list still passes the guard above, getFonts retries the load after a
      // failure that added nothing.
      this.loaded = true;
   }

   public void downloadAllFonts(List<HTTextFontItem> items, final FontLoadListener listener) {
      // Names are copied first because downloadFonts removes entries from the caller's list as it
      // goes, leaving that list empty.
      final List<String> fontNames = new ArrayList<>();

      for (int i = 0; i < items.size(); ++i) {
         fontNames.add(items.get(i).name);
      }

      // Only the timer is posted to the main thread; the downloads start at once on the calling
      // thread.
      ThreadUtil.runOnMain(() -> this.startDownloadTimeout(listener, fontNames));
      this.downloadFonts(items, items.size(), listener);
   }

   /**
    * Does nothing when listener is null. A font that is already bundled or downloaded completes at
    * once; otherwise its file is fetched to getFontPath.
    */
   public void downloadFont(final HTTextFontItem item, final int position, final FontLoadListener listener) {
      if (listener != null) {
         if (this.getFontStateByName(item.name) != 0) {
            listener.onComplete(true);
         } else {
            DownloadHelper.getInstance().download(item.name, this.getFontUrl(item), new File(this.getFontPath(item)), new DownloadHelper.ProgressListener() {
               @Override
               public void update(String key, long current, long total, DownloadStatus state) {
                  // Success and failure both report onComplete(true), so a download chain always
                  // moves on; the outcome is kept in item.downloadState.
                  if (state == DownloadStatus.SUCCESS) {
                     item.downloadState = DownloadStatus.SUCCESS;
                     listener.onComplete(true);
                  } else if (state == DownloadStatus.FAIL) {
                     item.downloadState = DownloadStatus.FAIL;
                     listener.onComplete(true);
                  } else {
                     // Float division, so a total of 0 gives NaN or Infinity instead of throwing;
                     // the count is always 1.
                     listener.onProgress(position, 1, (float) current / total);
                  }
               }
            });
         }
      }
   }

   // Downloads the fonts one after another, removing each handled item from the list.
   public void downloadFonts(final List<HTTextFontItem> items, final int total, final FontLoadListener listener) {
      // Each call handles the head of the list and then recurses on the shortened list; a null or
      // empty list ends the chain with onComplete(true).
      if (items != null && items.size() != 0) {
         HTTextFontItem item = items.get(0);
         // Null entries and fonts that already exist are dropped without a download.
         if (item != null && this.getFontStateByName(item.name) == 0) {
            this.downloadFont(item, total, new FontLoadListener() {
               @Override
               public void onComplete(boolean success) {
                  if (!success) {
                     listener.onComplete(false);
                  } else {
                     // The item is removed only after its download reports back, so downloads
                     // never overlap.
                     items.remove(0);
                     FontManager.this.downloadFonts(items, total, listener);
                  }
               }

               @Override
               public void onProgress(int position, int count, float progress) {
                  // Reports the original total and the remaining count, including the current
                  // item: with 3 fonts, the first download sends (3, 3, p).
                  listener.onProgress(total, items.size(), progress);
               }
            });
         } else {
            items.remove(0);
            this.downloadFonts(items, total, listener);
         }
         return;
      }

      listener.onComplete(true);
   }

   /**
    * Returns 1 for null, empty or any-case "default" names, and also for names that findFont does
    * not know, since those resolve to the Default entry. It returns 0 only for a known font that
    * has neither an asset nor a downloaded file.
    */
   public int getFontStateByName(String fontName) {
      if (fontName == null) {
         return 1;
      } else {
         HTTextFontItem item = this.findFont(fontName);
         // item is null only when the catalog is empty.
         if (item != null && fontName.length() != 0 && !fontName.toLowerCase().equals("default")) {
            if (item.name.equals("Default")) {
               return 1;
            } else {
               Typeface typeface = null;

               try {
                  typeface = Typeface.createFromAsset(this.getContext().getAssets(), "textedit/font/" + item.file);
               } catch (Exception e) {
               }

               if (typeface != null) {
                  return 1;
               } else {
                  String path = this.getFontPath(item);
                  return (new File(path)).exists() ? 2 : 0;
               }
            }
         } else {
            return 1;
         }
      }
   }

   public String getFontUrl(HTTextFontItem item) {
      // Uses the same relative path as the asset lookups, e.g. "textedit/font/Lobster.ttf".
      StringBuilder builder = new StringBuilder();
      builder.append("textedit/font/");
      builder.append(item.file);
      // The asset-relative path is passed through AppState.getResourceUrl before it is used as the
      // download URL.
      return AppState.getResourceUrl(builder.toString());
   }

   /**
    * While the list stays empty, every call retries loadLocalConfig.
    */
   public List<HTTextFontItem> getFonts() {
      if (this.fonts == null || this.fonts.size() == 0) {
         this.loadLocalConfig();
      }

      return this.fonts;
   }

   /**
    * Every asset and storage access in this class goes through this shared static context.
    */
   public Context getContext() {
      return AppState.context;
   }

   /**
    * onComplete may arrive both from the download chain and from the five-second timer.
    */
   public interface FontLoadListener {
      void onComplete(boolean success);

      void onProgress(int position, int count, float progress);
   }
}
