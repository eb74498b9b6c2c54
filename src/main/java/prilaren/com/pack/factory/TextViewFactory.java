/*
 * Maps an integer animation id to a newly constructed AnimateTextView subclass, so a caller can
 * choose an animated text style by a stored number. The single static method switches on the id
 * and builds exactly one view with the caller's Context. Nothing is cached or kept between calls,
 * so every call returns a new instance that the caller owns. The ids fall into separate numeric
 * bands. Ids 0 to 34 select the oldversion views, 20001 selects the single logo-package view, and
 * ids from 10001 upward select the HT-prefixed views from the numbered and seasonal packages. Any
 * id without its own case label, including the gaps inside those bands, produces a NoneTextView
 * rather than null.
 */
package prilaren.com.pack.factory;

import android.content.Context;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.NoneTextView;
import prilaren.com.pack.animtext.logo.HTLogo1TextView;
import prilaren.com.pack.animtext.oldversion.BannerTextView;
import prilaren.com.pack.animtext.oldversion.BlinkTextView;
import prilaren.com.pack.animtext.oldversion.BurnInTextView;
import prilaren.com.pack.animtext.oldversion.CastTextView;
import prilaren.com.pack.animtext.oldversion.DaringTextView;
import prilaren.com.pack.animtext.oldversion.DisplayTextView;
import prilaren.com.pack.animtext.oldversion.DotTextView;
import prilaren.com.pack.animtext.oldversion.DropTextView;
import prilaren.com.pack.animtext.oldversion.FallTextView;
import prilaren.com.pack.animtext.oldversion.FilmTextView;
import prilaren.com.pack.animtext.oldversion.FlutterTextView;
import prilaren.com.pack.animtext.oldversion.FountainTextView;
import prilaren.com.pack.animtext.oldversion.Frame1TextView;
import prilaren.com.pack.animtext.oldversion.FrameTextView;
import prilaren.com.pack.animtext.oldversion.FutureTextView;
import prilaren.com.pack.animtext.oldversion.GlitchTextView;
import prilaren.com.pack.animtext.oldversion.GlitchyTextView;
import prilaren.com.pack.animtext.oldversion.JumpTextView;
import prilaren.com.pack.animtext.oldversion.LeftTextView;
import prilaren.com.pack.animtext.oldversion.LinesTextView;
import prilaren.com.pack.animtext.oldversion.MixTextView;
import prilaren.com.pack.animtext.oldversion.Neon1TextView;
import prilaren.com.pack.animtext.oldversion.NeonTextView;
import prilaren.com.pack.animtext.oldversion.OutlineTextView;
import prilaren.com.pack.animtext.oldversion.PointBlankTextView;
import prilaren.com.pack.animtext.oldversion.Quote1TextView;
import prilaren.com.pack.animtext.oldversion.QuoteTextView;
import prilaren.com.pack.animtext.oldversion.RainbowTextView;
import prilaren.com.pack.animtext.oldversion.RetroTextView;
import prilaren.com.pack.animtext.oldversion.RibbonTextView;
import prilaren.com.pack.animtext.oldversion.RollingTextView;
import prilaren.com.pack.animtext.oldversion.ShakeTextView;
import prilaren.com.pack.animtext.oldversion.SpotTextView;
import prilaren.com.pack.animtext.oldversion.TrembleTextView;
import prilaren.com.pack.animtext.oldversion.TypeTextView;
import prilaren.com.pack.animtext.pack1.HTAlastorMoodyTextView;
import prilaren.com.pack.animtext.pack1.HTBeautifulTextView;
import prilaren.com.pack.animtext.pack1.HTCatchyColorsTextView;
import prilaren.com.pack.animtext.pack1.HTChangeTextView;
import prilaren.com.pack.animtext.pack1.HTCleanTextView;
import prilaren.com.pack.animtext.pack1.HTColorTextView;
import prilaren.com.pack.animtext.pack1.HTCoolModernTextView;
import prilaren.com.pack.animtext.pack1.HTDragDropTextView;
import prilaren.com.pack.animtext.pack1.HTEasyEditTextView;
import prilaren.com.pack.animtext.pack1.HTFreeYourselfTextView;
import prilaren.com.pack.animtext.pack1.HTFullNicholasTextView;
import prilaren.com.pack.animtext.pack1.HTGradientTextView;
import prilaren.com.pack.animtext.pack1.HTGraphicDesignerTextView;
import prilaren.com.pack.animtext.pack1.HTGraphicPromotorTextView;
import prilaren.com.pack.animtext.pack1.HTHariSeldonTextView;
import prilaren.com.pack.animtext.pack1.HTModernBoldTextView;
import prilaren.com.pack.animtext.pack1.HTModernCreativeTextView;
import prilaren.com.pack.animtext.pack1.HTModernStylesTextView;
import prilaren.com.pack.animtext.pack1.HTModernTextView;
import prilaren.com.pack.animtext.pack1.HTNicholasTextView;
import prilaren.com.pack.animtext.pack1.HTOnlyTextView;
import prilaren.com.pack.animtext.pack1.HTRebecaTextView;
import prilaren.com.pack.animtext.pack1.HTResolutionTextView;
import prilaren.com.pack.animtext.pack1.HTRobertTextView;
import prilaren.com.pack.animtext.pack1.HTServerusTextView;
import prilaren.com.pack.animtext.pack1.HTSimpleTextView;
import prilaren.com.pack.animtext.pack1.HTSmoothTextView;
import prilaren.com.pack.animtext.pack1.HTStrengthTextView;
import prilaren.com.pack.animtext.pack1.HTVideohiveTextView;
import prilaren.com.pack.animtext.pack1.HTZacharyTextView;
import prilaren.com.pack.animtext.pack10.HTFaceLogo1TextView;
import prilaren.com.pack.animtext.pack10.HTFire1TextView;
import prilaren.com.pack.animtext.pack10.HTFire2TextView;
import prilaren.com.pack.animtext.pack10.HTFire3TextView;
import prilaren.com.pack.animtext.pack10.HTFire4TextView;
import prilaren.com.pack.animtext.pack10.HTLightning1TextView;
import prilaren.com.pack.animtext.pack10.HTLightning2TextView;
import prilaren.com.pack.animtext.pack10.HTLightning3TextView;
import prilaren.com.pack.animtext.pack10.HTLightning4TextView;
import prilaren.com.pack.animtext.pack10.HTLineIntroduceTextView;
import prilaren.com.pack.animtext.pack10.HTNeteaseIntroduceTextView;
import prilaren.com.pack.animtext.pack10.HTTelegramIntroduceTextView;
import prilaren.com.pack.animtext.pack10.HTTiktokIntroduceTextView;
import prilaren.com.pack.animtext.pack10.HTTwitchIntroduceTextView;
import prilaren.com.pack.animtext.pack11.HTBangTextView;
import prilaren.com.pack.animtext.pack11.HTCloudTextView;
import prilaren.com.pack.animtext.pack11.HTHelloTextView;
import prilaren.com.pack.animtext.pack11.HTKtv1TextView;
import prilaren.com.pack.animtext.pack11.HTKtv2TextView;
import prilaren.com.pack.animtext.pack11.HTOopsTextView;
import prilaren.com.pack.animtext.pack11.HTRepeatText1View;
import prilaren.com.pack.animtext.pack11.HTRepeatText2View;
import prilaren.com.pack.animtext.pack11.HTStarTextView;
import prilaren.com.pack.animtext.pack11.HTStep1TextView;
import prilaren.com.pack.animtext.pack11.HTStep2TextView;
import prilaren.com.pack.animtext.pack11.HTStep3TextView;
import prilaren.com.pack.animtext.pack11.HTStep4TextView;
import prilaren.com.pack.animtext.pack11.HTStep5TextView;
import prilaren.com.pack.animtext.pack11.HTTime1View;
import prilaren.com.pack.animtext.pack11.HTTime2View;
import prilaren.com.pack.animtext.pack11.HTTypeWriter1TextView;
import prilaren.com.pack.animtext.pack11.HTTypeWriter2TextView;
import prilaren.com.pack.animtext.pack11.HTTypeWriter3TextView;
import prilaren.com.pack.animtext.pack11.HTWhatTextView;
import prilaren.com.pack.animtext.pack12.HTElementsLogo11TextView;
import prilaren.com.pack.animtext.pack12.HTElementsLogo1TextView;
import prilaren.com.pack.animtext.pack12.HTLiquidLogo2TextView;
import prilaren.com.pack.animtext.pack12.HTLiquidLogo3TextView;
import prilaren.com.pack.animtext.pack12.HTLiquidLogoTextView;
import prilaren.com.pack.animtext.pack12.HTSubscribe3TextView;
import prilaren.com.pack.animtext.pack12.HTSubscribe4TextView;
import prilaren.com.pack.animtext.pack12.HTValentineBoroTextView;
import prilaren.com.pack.animtext.pack12.HTValentineHumanResourcesTextView;
import prilaren.com.pack.animtext.pack12.HTValentineLeaveItTextView;
import prilaren.com.pack.animtext.pack12.HTValentineOnlyTextView;
import prilaren.com.pack.animtext.pack12.HTValentineSimpleTextView;
import prilaren.com.pack.animtext.pack12.HTValentineYoutubeIntroduceTextView;
import prilaren.com.pack.animtext.pack14.HTChannel1TextView;
import prilaren.com.pack.animtext.pack14.HTCounter1TextView;
import prilaren.com.pack.animtext.pack14.HTCounter2TextView;
import prilaren.com.pack.animtext.pack14.HTFeather1TextView;
import prilaren.com.pack.animtext.pack14.HTFeather2TextView;
import prilaren.com.pack.animtext.pack14.HTFeather3TextView;
import prilaren.com.pack.animtext.pack14.HTFeather4TextView;
import prilaren.com.pack.animtext.pack14.HTFeather5TextView;
import prilaren.com.pack.animtext.pack14.HTMessage1TextView;
import prilaren.com.pack.animtext.pack14.HTMessage2TextView;
import prilaren.com.pack.animtext.pack14.HTMusic1TextView;
import prilaren.com.pack.animtext.pack14.HTSub7TextView;
import prilaren.com.pack.animtext.pack14.HTSubscribe5TextView;
import prilaren.com.pack.animtext.pack14.HTSubscribe6TextView;
import prilaren.com.pack.animtext.pack15.HTMessage3TextView;
import prilaren.com.pack.animtext.pack15.HTMessage4TextView;
import prilaren.com.pack.animtext.pack15.HTMessage5TextView;
import prilaren.com.pack.animtext.pack15.HTMessage6TextView;
import prilaren.com.pack.animtext.pack15.HTMessage7TextView;
import prilaren.com.pack.animtext.pack15.HTMessage8TextView;
import prilaren.com.pack.animtext.pack15.HTSocialMedia1TextView;
import prilaren.com.pack.animtext.pack15.HTSocialMedia2TextView;
import prilaren.com.pack.animtext.pack15.HTSocialMedia3TextView;
import prilaren.com.pack.animtext.pack15.HTSocialMedia4TextView;
import prilaren.com.pack.animtext.pack15.HTSocialMedia5TextView;
import prilaren.com.pack.animtext.pack15.HTSocialMedia6TextView;
import prilaren.com.pack.animtext.pack15.HTSocialMedia7TextView;
import prilaren.com.pack.animtext.pack2.HTAfterEffectsTextView;
import prilaren.com.pack.animtext.pack2.HTAtmosphereTextView;
import prilaren.com.pack.animtext.pack2.HTBoroTextView;
import prilaren.com.pack.animtext.pack2.HTDynamicTitlesTextView;
import prilaren.com.pack.animtext.pack2.HTFastTitlesTextView;
import prilaren.com.pack.animtext.pack2.HTFullColorControlTextView;
import prilaren.com.pack.animtext.pack2.HTGandhiTextView;
import prilaren.com.pack.animtext.pack2.HTJohnGibbsTextView;
import prilaren.com.pack.animtext.pack2.HTLeaveItTextView;
import prilaren.com.pack.animtext.pack2.HTLessIsMoreTextView;
import prilaren.com.pack.animtext.pack2.HTLookTextView;
import prilaren.com.pack.animtext.pack2.HTMakeBeautifulTextView;
import prilaren.com.pack.animtext.pack2.HTMarkTwainTextView;
import prilaren.com.pack.animtext.pack2.HTMerryChristmasTextView;
import prilaren.com.pack.animtext.pack2.HTOnlyEnvatoTextView;
import prilaren.com.pack.animtext.pack2.HTPhpDeveloperTextView;
import prilaren.com.pack.animtext.pack2.HTRobertPattersonTextView;
import prilaren.com.pack.animtext.pack2.HTShopNow1TextView;
import prilaren.com.pack.animtext.pack2.HTShopNow2TextView;
import prilaren.com.pack.animtext.pack2.HTShopNow3TextView;
import prilaren.com.pack.animtext.pack2.HTShopNow4TextView;
import prilaren.com.pack.animtext.pack2.HTSimpleTitlesTextView;
import prilaren.com.pack.animtext.pack2.HTSlideEasyEditTextView;
import prilaren.com.pack.animtext.pack2.HTSpeakerTextView;
import prilaren.com.pack.animtext.pack2.HTSportOpenerTextView;
import prilaren.com.pack.animtext.pack2.HTSwipeTextView;
import prilaren.com.pack.animtext.pack2.HTSwipeUpTextView;
import prilaren.com.pack.animtext.pack2.HTSystemDataTextView;
import prilaren.com.pack.animtext.pack2.HTSystemInformation2TextView;
import prilaren.com.pack.animtext.pack2.HTSystemInformationTextView;
import prilaren.com.pack.animtext.pack2.HTSystemPercentTextView;
import prilaren.com.pack.animtext.pack2.HTThomasCarlyleTextView;
import prilaren.com.pack.animtext.pack2.HTUniqueCreativeTextView;
import prilaren.com.pack.animtext.pack2.HTUniqueDesignTextView;
import prilaren.com.pack.animtext.pack2.HTUniqueStyleTextView;
import prilaren.com.pack.animtext.pack3.HTAccountingManagerTextView;
import prilaren.com.pack.animtext.pack3.HTBlackTitles2TextView;
import prilaren.com.pack.animtext.pack3.HTBlackTitlesTextView;
import prilaren.com.pack.animtext.pack3.HTCallOut01TextView;
import prilaren.com.pack.animtext.pack3.HTCallOut02TextView;
import prilaren.com.pack.animtext.pack3.HTCallOut03TextView;
import prilaren.com.pack.animtext.pack3.HTCallOut04TextView;
import prilaren.com.pack.animtext.pack3.HTCallOut05TextView;
import prilaren.com.pack.animtext.pack3.HTChaoXingTextView;
import prilaren.com.pack.animtext.pack3.HTChatMessageLeftTextView;
import prilaren.com.pack.animtext.pack3.HTChatMessageRightTextView;
import prilaren.com.pack.animtext.pack3.HTFacebookIntroduceTextView;
import prilaren.com.pack.animtext.pack3.HTHealthCare2TextView;
import prilaren.com.pack.animtext.pack3.HTHealthCareTextView;
import prilaren.com.pack.animtext.pack3.HTHumanResourcesTextView;
import prilaren.com.pack.animtext.pack3.HTInstagramIntroduceTextView;
import prilaren.com.pack.animtext.pack3.HTNewMessage2TextView;
import prilaren.com.pack.animtext.pack3.HTNewMessageTextView;
import prilaren.com.pack.animtext.pack3.HTOrigamiTitles2TextView;
import prilaren.com.pack.animtext.pack3.HTOrigamiTitlesTextView;
import prilaren.com.pack.animtext.pack3.HTSnapchatIntroduceTextView;
import prilaren.com.pack.animtext.pack3.HTSpecialTitleTextView;
import prilaren.com.pack.animtext.pack3.HTTomAlbert2TextView;
import prilaren.com.pack.animtext.pack3.HTTomAlbertTextView;
import prilaren.com.pack.animtext.pack3.HTTwitterIntroduceTextView;
import prilaren.com.pack.animtext.pack3.HTWhatsAppIntroduceTextView;
import prilaren.com.pack.animtext.pack3.HTYoutubeIntroduceTextView;
import prilaren.com.pack.animtext.pack3.HTYoutubeSubscribeTextView;
import prilaren.com.pack.animtext.pack4.HTNumber2TextView;
import prilaren.com.pack.animtext.pack4.HTShop1TextView;
import prilaren.com.pack.animtext.pack4.HTShop2TextView;
import prilaren.com.pack.animtext.pack4.HTShop3TextView;
import prilaren.com.pack.animtext.pack4.HTShop4TextView;
import prilaren.com.pack.animtext.pack4.HTShop5TextView;
import prilaren.com.pack.animtext.pack4.HTSwipeUp1TextView;
import prilaren.com.pack.animtext.pack4.HTSwipeUp2TextView;
import prilaren.com.pack.animtext.pack4.HTSwipeUp3TextView;
import prilaren.com.pack.animtext.pack4.HTSwipeUp4TextView;
import prilaren.com.pack.animtext.pack4.HTSwipeUp5TextView;
import prilaren.com.pack.animtext.pack5.HTMerryChristmas2020TextView;
import prilaren.com.pack.animtext.packchrist.HTChristBoroTextView;
import prilaren.com.pack.animtext.packchrist.HTChristHumanResourcesTextView;
import prilaren.com.pack.animtext.packchrist.HTChristLeaveItTextView;
import prilaren.com.pack.animtext.packchrist.HTChristMakeBeautifulTextView;
import prilaren.com.pack.animtext.packchrist.HTChristNumber2TextView;
import prilaren.com.pack.animtext.packchrist.HTChristOnlyTextView;
import prilaren.com.pack.animtext.packchrist.HTChristSimpleTextView;
import prilaren.com.pack.animtext.packchrist.HTChristYoutubeIntroduceTextView;

/**
 * Has no fields, and its only member is static, so concurrent calls through this class share
 * nothing except whatever Context each caller passes in.
 */
public class TextViewFactory {

    // Unknown animation ids fall back to a NoneTextView.
    public static AnimateTextView createTextView(Context context, int animType) {

        // Every case returns immediately, so no break statements are needed and no case can fall
        // through into the next. Java matches an int switch by value, not by the order of the
        // labels, so labels written out of order still resolve correctly. A label that already
        // exists cannot be added again, because a duplicate fails to compile, so a new style needs
        // an id that is not yet used. The context goes unchanged to whichever constructor is
        // chosen.
        switch (animType) {
            // Ids 0 through 34 form one unbroken run, and each maps to a view in the oldversion
            // package. For example, animType 9 matches case 9 and returns a GlitchTextView built
            // with the caller's context.
            case 0:
                return new FrameTextView(context);
            case 1:
                return new DaringTextView(context);
            case 2:
                return new LinesTextView(context);
            case 3:
                return new PointBlankTextView(context);
            case 4:
                return new CastTextView(context);
            case 5:
                return new DisplayTextView(context);
            case 6:
                return new JumpTextView(context);
            case 7:
                return new DropTextView(context);
            case 8:
                return new FilmTextView(context);
            case 9:
                return new GlitchTextView(context);
            case 10:
                return new BlinkTextView(context);
            case 11:
                return new DotTextView(context);
            case 12:
                return new BannerTextView(context);
            case 13:
                return new MixTextView(context);
            case 14:
                return new LeftTextView(context);
            // Ids 15 through 34 continue the same oldversion band. Their classes follow roughly
            // alphabetical order, but ids 0 to 14 do not, so you cannot work out an id from the
            // class name and must look up the label itself.
            case 15:
                return new BurnInTextView(context);
            case 16:
                return new FallTextView(context);
            case 17:
                return new FlutterTextView(context);
            case 18:
                return new FountainTextView(context);
            case 19:
                return new Frame1TextView(context);
            case 20:
                return new FutureTextView(context);
            case 21:
                return new GlitchyTextView(context);
            case 22:
                return new NeonTextView(context);
            // Ids 22 and 23 pair a base view with its 1-suffixed variant under separate, adjacent
            // ids. The same pattern holds for 25 and 26, while the Frame pair sits far apart at 0
            // and 19.
            case 23:
                return new Neon1TextView(context);
            case 24:
                return new OutlineTextView(context);
            case 25:
                return new QuoteTextView(context);
            case 26:
                return new Quote1TextView(context);
            case 27:
                return new RetroTextView(context);
            case 28:
                return new RibbonTextView(context);
            case 29:
                return new RollingTextView(context);
            case 30:
                return new ShakeTextView(context);
            case 31:
                return new TypeTextView(context);
            case 32:
                return new SpotTextView(context);
            case 33:
                return new RainbowTextView(context);
            // Ids 33 and 34 close the low band. Id 35 and every other value up to 10000 have no
            // label, so they reach the default NoneTextView.
            case 34:
                return new TrembleTextView(context);
            // Id 20001 is the only id in its band and the only view taken from the logo package.
            // It is written before the 10000 band, but that position has no effect on matching.
            // Ids 20000 and 20002 both fall to the default.
            case 20001:
                return new HTLogo1TextView(context);
            // Ids 10001 through 10030 are contiguous, and all of them construct views from pack1.
            case 10001:
                return new HTModernTextView(context);
            case 10002:
                return new HTDragDropTextView(context);
            case 10003:
                return new HTEasyEditTextView(context);
            case 10004:
                return new HTCleanTextView(context);
            case 10005:
                return new HTOnlyTextView(context);
            case 10006:
                return new HTSimpleTextView(context);
            case 10007:
                return new HTRebecaTextView(context);
            case 10008:
                return new HTNicholasTextView(context);
            case 10009:
                return new HTFullNicholasTextView(context);
            case 10010:
                return new HTZacharyTextView(context);
            case 10011:
                return new HTGraphicPromotorTextView(context);
            case 10012:
                return new HTRobertTextView(context);
            case 10013:
                return new HTHariSeldonTextView(context);
            case 10014:
                return new HTFreeYourselfTextView(context);
            case 10015:
                return new HTAlastorMoodyTextView(context);
            case 10016:
                return new HTServerusTextView(context);
            case 10017:
                return new HTGraphicDesignerTextView(context);
            case 10018:
                return new HTBeautifulTextView(context);
            case 10019:
                return new HTSmoothTextView(context);
            case 10020:
                return new HTCatchyColorsTextView(context);
            case 10021:
                return new HTCoolModernTextView(context);
            case 10022:
                return new HTModernBoldTextView(context);
            case 10023:
                return new HTColorTextView(context);
            case 10024:
                return new HTChangeTextView(context);
            case 10025:
                return new HTModernStylesTextView(context);
            case 10026:
                return new HTGradientTextView(context);
            case 10027:
                return new HTResolutionTextView(context);
            case 10028:
                return new HTModernCreativeTextView(context);
            case 10029:
                return new HTVideohiveTextView(context);
            case 10030:
                return new HTStrengthTextView(context);
            // From 10031 the ids switch to pack2 views and stay there without gaps through 10065.
            case 10031:
                return new HTJohnGibbsTextView(context);
            case 10032:
                return new HTPhpDeveloperTextView(context);
            case 10033:
                return new HTSpeakerTextView(context);
            case 10034:
                return new HTBoroTextView(context);
            case 10035:
                return new HTSwipeTextView(context);
            case 10036:
                return new HTSwipeUpTextView(context);
            case 10037:
                return new HTRobertPattersonTextView(context);
            case 10038:
                return new HTDynamicTitlesTextView(context);
            case 10039:
                return new HTFastTitlesTextView(context);
            case 10040:
                return new HTFullColorControlTextView(context);
            case 10041:
                return new HTAfterEffectsTextView(context);
            case 10042:
                return new HTSimpleTitlesTextView(context);
            // Ids 10043 through 10046 cover the four system-prefixed pack2 views, but not in
            // class-name order. 10043 gives the unsuffixed information view, 10044 gives its 2
            // variant, and then come the percent view and the data view.
            case 10043:
                return new HTSystemInformationTextView(context);
            case 10044:
                return new HTSystemInformation2TextView(context);
            case 10045:
                return new HTSystemPercentTextView(context);
            case 10046:
                return new HTSystemDataTextView(context);
            case 10047:
                return new HTUniqueCreativeTextView(context);
            case 10048:
                return new HTMerryChristmasTextView(context);
            case 10049:
                return new HTUniqueDesignTextView(context);
            case 10050:
                return new HTSportOpenerTextView(context);
            case 10051:
                return new HTAtmosphereTextView(context);
            case 10052:
                return new HTUniqueStyleTextView(context);
            case 10053:
                return new HTLookTextView(context);
            case 10054:
                return new HTSlideEasyEditTextView(context);
            case 10055:
                return new HTOnlyEnvatoTextView(context);
            // Ids 10056 through 10059 are the shop-now variants, and each suffix equals the id
            // minus 10055. For example, 10058 gives the 3 variant.
            case 10056:
                return new HTShopNow1TextView(context);
            case 10057:
                return new HTShopNow2TextView(context);
            case 10058:
                return new HTShopNow3TextView(context);
            case 10059:
                return new HTShopNow4TextView(context);
            case 10060:
                return new HTLeaveItTextView(context);
            case 10061:
                return new HTMakeBeautifulTextView(context);
            case 10062:
                return new HTLessIsMoreTextView(context);
            case 10063:
                return new HTMarkTwainTextView(context);
            case 10064:
                return new HTThomasCarlyleTextView(context);
            case 10065:
                return new HTGandhiTextView(context);
            // Id 10066 begins the pack3 views. They reach up to 10100, but the run has holes, as
            // noted below.
            case 10066:
                return new HTBlackTitlesTextView(context);
            case 10067:
                return new HTOrigamiTitlesTextView(context);
            case 10068:
                return new HTOrigamiTitles2TextView(context);
            case 10069:
                return new HTBlackTitles2TextView(context);
            case 10070:
                return new HTSpecialTitleTextView(context);
            case 10071:
                return new HTHumanResourcesTextView(context);
            case 10072:
                return new HTHealthCareTextView(context);
            case 10073:
                return new HTAccountingManagerTextView(context);
            // Id 10074 is the last id before a hole. Id 10075 has no label, so it returns a
            // NoneTextView.
            case 10074:
                return new HTHealthCare2TextView(context);
            // The next three labels are written as 10076, 10078, 10077, and each still maps to its
            // own class. For example, passing 10077 returns an HTChaoXingTextView, while 10078
            // returns the TomAlbert 2 variant.
            case 10076:
                return new HTTomAlbertTextView(context);
            case 10078:
                return new HTTomAlbert2TextView(context);
            case 10077:
                return new HTChaoXingTextView(context);
            // Ids 10079 through 10084 have no label and fall to the default. From 10085 the pack3
            // ids run without gaps up to 10100.
            case 10085:
                return new HTYoutubeIntroduceTextView(context);
            case 10086:
                return new HTFacebookIntroduceTextView(context);
            case 10087:
                return new HTInstagramIntroduceTextView(context);
            case 10088:
                return new HTWhatsAppIntroduceTextView(context);
            case 10089:
                return new HTSnapchatIntroduceTextView(context);
            case 10090:
                return new HTTwitterIntroduceTextView(context);
            case 10091:
                return new HTYoutubeSubscribeTextView(context);
            case 10092:
                return new HTChatMessageLeftTextView(context);
            case 10093:
                return new HTChatMessageRightTextView(context);
            case 10094:
                return new HTNewMessageTextView(context);
            case 10095:
                return new HTNewMessage2TextView(context);
            // In the 10096 to 10100 run, the call-out numbering runs against the ids. 10096 gives
            // the 04 view, 10097 the 05, 10098 the 03, 10099 the 02 and 10100 the 01.
            case 10096:
                return new HTCallOut04TextView(context);
            case 10097:
                return new HTCallOut05TextView(context);
            case 10098:
                return new HTCallOut03TextView(context);
            case 10099:
                return new HTCallOut02TextView(context);
            case 10100:
                return new HTCallOut01TextView(context);
            // Ids 10101 through 10110 construct pack4 views. The five swipe-up variants come first
            // and the five shop variants follow. Each suffix equals the id minus 10100 for the
            // first group and minus 10105 for the second, so 10103 gives SwipeUp3 and 10108 gives
            // Shop3.
            case 10101:
                return new HTSwipeUp1TextView(context);
            case 10102:
                return new HTSwipeUp2TextView(context);
            case 10103:
                return new HTSwipeUp3TextView(context);
            case 10104:
                return new HTSwipeUp4TextView(context);
            case 10105:
                return new HTSwipeUp5TextView(context);
            case 10106:
                return new HTShop1TextView(context);
            case 10107:
                return new HTShop2TextView(context);
            case 10108:
                return new HTShop3TextView(context);
            case 10109:
                return new HTShop4TextView(context);
            case 10110:
                return new HTShop5TextView(context);
            // Ids 10111 and 10112 have no label. Id 10113 is the last pack4 id and the only one
            // outside the 10101 to 10110 run.
            case 10113:
                return new HTNumber2TextView(context);
            // Id 10146 stands alone as the single pack5 view. Every id from 10114 to 10145 reaches
            // the default.
            case 10146:
                return new HTMerryChristmas2020TextView(context);
            // Ids 10298 and 10299 are written here, far from the other pack12 ids near 10301.
            // Where a label sits in the switch does not change which id it matches.
            case 10298:
                return new HTSubscribe3TextView(context);
            case 10299:
                return new HTSubscribe4TextView(context);
            // Ids 10181 through 10188 are a contiguous run of packchrist views. Ids 10147 to 10180
            // and 10189 to 10255 have no label.
            case 10181:
                return new HTChristLeaveItTextView(context);
            case 10182:
                return new HTChristSimpleTextView(context);
            case 10183:
                return new HTChristOnlyTextView(context);
            case 10184:
                return new HTChristYoutubeIntroduceTextView(context);
            case 10185:
                return new HTChristBoroTextView(context);
            case 10186:
                return new HTChristNumber2TextView(context);
            case 10187:
                return new HTChristHumanResourcesTextView(context);
            case 10188:
                return new HTChristMakeBeautifulTextView(context);
            // Ids 10261 through 10269 are pack10 views in id order. The four fire variants come
            // first, and each suffix equals the id minus 10260.
            case 10261:
                return new HTFire1TextView(context);
            case 10262:
                return new HTFire2TextView(context);
            case 10263:
                return new HTFire3TextView(context);
            case 10264:
                return new HTFire4TextView(context);
            case 10265:
                return new HTLineIntroduceTextView(context);
            case 10266:
                return new HTNeteaseIntroduceTextView(context);
            case 10267:
                return new HTTelegramIntroduceTextView(context);
            case 10268:
                return new HTTwitchIntroduceTextView(context);
            case 10269:
                return new HTTiktokIntroduceTextView(context);
            // Id 10271 is written before 10270, and both still resolve correctly. 10270 returns
            // the Lightning1 view and 10271 the Lightning2 view, so the suffix equals the id minus
            // 10269 for 10270 through 10273.
            case 10271:
                return new HTLightning2TextView(context);
            case 10270:
                return new HTLightning1TextView(context);
            case 10272:
                return new HTLightning3TextView(context);
            case 10273:
                return new HTLightning4TextView(context);
            // Id 10274 follows straight after the pack10 run but constructs a pack11 view. Package
            // membership does not strictly follow id ranges.
            case 10274:
                return new HTBangTextView(context);
            // Id 10256 is the lowest pack10 id and sits apart from the ids at 10261 and above. Ids
            // 10257 through 10260 have no label.
            case 10256:
                return new HTFaceLogo1TextView(context);
            // Ids 10325 through 10329 are pack14 views written ahead of the pack11 run. Ids 10330
            // and 10331 have no label.
            case 10325:
                return new HTSub7TextView(context);
            case 10326:
                return new HTCounter1TextView(context);
            case 10327:
                return new HTCounter2TextView(context);
            case 10328:
                return new HTMessage1TextView(context);
            case 10329:
                return new HTMessage2TextView(context);
            // Ids 10275 and 10276 have no label. From 10277 through 10295 the ids are contiguous
            // pack11 views.
            case 10277:
                return new HTOopsTextView(context);
            case 10278:
                return new HTWhatTextView(context);
            case 10279:
                return new HTHelloTextView(context);
            case 10280:
                return new HTCloudTextView(context);
            // The step variants follow id order, and each suffix equals the id minus 10280. For
            // example, 10283 gives the Step3 view.
            case 10281:
                return new HTStep1TextView(context);
            case 10282:
                return new HTStep2TextView(context);
            case 10283:
                return new HTStep3TextView(context);
            case 10284:
                return new HTStep4TextView(context);
            case 10285:
                return new HTStep5TextView(context);
            case 10286:
                return new HTKtv1TextView(context);
            case 10287:
                return new HTKtv2TextView(context);
            case 10288:
                return new HTStarTextView(context);
            // Ids 10289 and 10290 build classes whose names end in View rather than TextView. They
            // must still be AnimateTextView subtypes, because the method's declared return type
            // requires it.
            case 10289:
                return new HTTime1View(context);
            case 10290:
                return new HTTime2View(context);
            case 10291:
                return new HTRepeatText1View(context);
            case 10292:
                return new HTRepeatText2View(context);
            // For the typewriter variants the suffix equals the id minus 10292. Ids 10296 and
            // 10297, just after this run, have no label.
            case 10293:
                return new HTTypeWriter1TextView(context);
            case 10294:
                return new HTTypeWriter2TextView(context);
            case 10295:
                return new HTTypeWriter3TextView(context);
            // The liquid logo ids do not follow suffix order. 10303 gives the unsuffixed class,
            // while 10301 and 10302 give the 2 and 3 variants. Id 10300 has no label.
            case 10303:
                return new HTLiquidLogoTextView(context);
            case 10301:
                return new HTLiquidLogo2TextView(context);
            case 10302:
                return new HTLiquidLogo3TextView(context);
            case 10304:
                return new HTElementsLogo1TextView(context);
            case 10305:
                return new HTElementsLogo11TextView(context);
            // The six valentine views cover 10306 through 10311 with no gap. Their labels are
            // written as 10309, 10311, 10310, 10306, 10307, 10308, but matching is by value, so
            // that order changes nothing. Ids 10312 through 10322 have no label.
            case 10309:
                return new HTValentineHumanResourcesTextView(context);
            case 10311:
                return new HTValentineBoroTextView(context);
            case 10310:
                return new HTValentineYoutubeIntroduceTextView(context);
            case 10306:
                return new HTValentineSimpleTextView(context);
            case 10307:
                return new HTValentineLeaveItTextView(context);
            case 10308:
                return new HTValentineOnlyTextView(context);
            // Ids 10332 through 10335 are pack14 views, written as 10333, 10334, 10335 and then
            // 10332. Id 10336 has no label.
            case 10333:
                return new HTSubscribe5TextView(context);
            case 10334:
                return new HTSubscribe6TextView(context);
            case 10335:
                return new HTMusic1TextView(context);
            case 10332:
                return new HTChannel1TextView(context);
            // Id 10323 maps to the first feather view, while the other four take 10337 through
            // 10340, where the suffix equals the id minus 10335. Id 10324 sits unlabeled between
            // them.
            case 10323:
                return new HTFeather1TextView(context);
            case 10337:
                return new HTFeather2TextView(context);
            case 10338:
                return new HTFeather3TextView(context);
            case 10339:
                return new HTFeather4TextView(context);
            case 10340:
                return new HTFeather5TextView(context);
            // Ids 10347 through 10353 build the seven pack15 social-media views, and each suffix
            // equals the id minus 10346. For example, 10350 gives the 4 variant.
            case 10347:
                return new HTSocialMedia1TextView(context);
            case 10348:
                return new HTSocialMedia2TextView(context);
            case 10349:
                return new HTSocialMedia3TextView(context);
            case 10350:
                return new HTSocialMedia4TextView(context);
            case 10351:
                return new HTSocialMedia5TextView(context);
            case 10352:
                return new HTSocialMedia6TextView(context);
            case 10353:
                return new HTSocialMedia7TextView(context);
            // Ids 10341 through 10346 are pack15 message views numbered 3 to 8, so each suffix
            // equals the id minus 10338. They continue the numbering of the pack14 message views
            // at 10328 and 10329.
            case 10341:
                return new HTMessage3TextView(context);
            case 10342:
                return new HTMessage4TextView(context);
            case 10343:
                return new HTMessage5TextView(context);
            case 10344:
                return new HTMessage6TextView(context);
            case 10345:
                return new HTMessage7TextView(context);
            case 10346:
                return new HTMessage8TextView(context);
            // This case is reached by negative ids, by every unlabeled gap listed above, and by
            // any id above 10353 except 20001. Because a NoneTextView is constructed here, the
            // method never returns null, and callers need no null check on the result.
            default:
                return new NoneTextView(context);
        }
    }
}
