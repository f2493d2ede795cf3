/*
 * Supplies layout sizes, colors, display strings and classpath image loading for the invite
 * screens. Building an instance reads the screen density once and fixes two things from it: a
 * dp-to-pixel ratio that dpToPx uses, and a drawable folder that getPNG and getDrawable search
 * before a shared default folder. The first construction in a process also calls
 * loadStringResources under a class-wide lock. That call picks a language from the Context's
 * locale and overwrites the mutable static strings with one translation set. Code that reads those
 * strings before any instance exists sees the English defaults.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Combines per-instance density state with class-wide static text. Instances differ only in the
 * ratio and the folder, both taken from the Context passed to the constructor. The strings are
 * static, so every instance and every thread shares one set.
 */
class Resources
{
    /**
     * This ratio is the calculated ratio between pixels and density-independent pixels for the current density.
     */
    private float m_pxToDpRatio;

    /**
     * An absolute classpath folder that the constructor picks from densityDpi. It ends with a
     * slash so a file name can be appended directly, e.g. "/res/drawable-hdpi/" plus a name.
     */
    private String m_drawableFolder;
    /**
     * The fallback folder, shared by every density. getPNG and getDrawable try it only after the
     * density folder returned no stream.
     */
    private String m_defaultDrawableFolder = "/res/drawable/";

    /**
     * These sizes are plain integers. dpToPx turns one into pixels for the current screen, e.g.
     * PROGRESS_DIALOG_PADDING_DP of 16 becomes 24 at 240 dpi and 12 at 120 dpi.
     */
    public static final int PROGRESS_DIALOG_PADDING_DP = 16;
    public static final int INTENT_DIALOG_DEFAULT_PADDING_DP = 16;
    public static final int INTENT_DIALOG_ITEM_PADDING_DP = 12;
    public static final int INTENT_DIALOG_ITEM_TITLE_PADDING_DP = 6;
    /**
     * Color constants are packed ARGB ints with full alpha, so these fields hold ready-to-use
     * color values rather than resource ids.
     */
    static final int INTENT_DIALOG_BACKGROUND_COLOR = Color.WHITE;
    static final int PROGRESS_BACKGROUND_COLOR = Color.WHITE;
    public static final int HEADER_LINE_HEIGHT_DP = 2;
    static final int DIVIDER_LINE_HEIGHT_DP = 1;
    static final int MIN_LIST_ITEM_HEIGHT_DP = 48;
    static final int INVITE_ACTION_LIST_ITEM_MIN_HEIGHT_DP = 48;
    static final int INVITE_METHOD_MIN_LIST_ITEM_HEIGHT_DP = 48;
    static final int EMPTY_MESSAGE_MIN_LIST_ITEM_HEIGHT_DP = 64;
    static final int LIST_ITEM_LEFT_PADDING_DP = 4;
    static final int CAMPAIGN_ADAPTER_LIST_ITEM_LEFT_PADDING = 6;
    static final int INVITE_METHOD_LIST_ITEM_LEFT_PADDING = 6;
    static final int INVITE_METHOD_ITEM_TEXT_LEFT_PADDING = 12;
    static final int INVITES_ADAPTER_LIST_ITEM_PADDING = 6;
    static final int CAMPAIGN_ADAPTER_HEADER_TOP_PADDING = 6;
    static final int CAMPAIGN_ADAPTER_IMAGE_RIGHT_PADDING = 6;
    static final int CAMPAIGN_ADAPTER_IMAGE_TOP_PADDING = 6;
    static final int CAMPAIGN_ADAPTER_IMAGE_DIMENSION = 72;
    public static final int ACTION_BAR_BUTTON_DIMENSION = 48;
    public static final int ACTION_BAR_BUTTON_PADDING = 4;
    public static final int ACTION_BAR_BUTTON_VERTICAL_PADDING_DP = 4;
    public static final int CAMPAIGN_FRAGMENT_PADDING_DP = 16;
    static final int LOADING_CAMPAIGN_PADDING_DP = 24;
    static final int NO_CAMPAIGN_PADDING_DP = 24;
    public static final int ICON_SIZE_DP = 48;
    public static final int INTENT_DIALOG_ERROR_TEXT_TOP_PADDING_DP = 8;
    public static final int INTENT_DIALOG_ERROR_TEXT_BOT_PADDING_DP = 24;
    static final int INTENT_DIALOG_ERROR_TEXT_COLOR = Color.BLACK;
    static final int TITLE_TEXT_VIEW_PADDING_DP = 6;
    public static final int SEPARATOR_HEIGHT_DP = 2;
    static final int ACTION_BAR_SEPARATOR_COLOR = Color.LTGRAY;
    static final int ACTION_BAR_SEPARATOR_WIDTH_DP = 1;
    static final int ACTION_BAR_SEPARATOR_HEIGHT_DP = 24;
    static final int LINE_NUB_WIDTH_DP = 2;
    static final int LINE_NUB_HEIGHT_DP = 6;
    static final int HEADER_TOP_PADDING_DP = 14;
    static final int HEADER_BOTTOM_PADDING_DP = 2;
    /**
     * Color.rgb packs the three channels with alpha forced to 0xFF, so the highlight is always
     * opaque.
     */
    public static final int HIGHLIGHT_COLOR = Color.rgb(0x2C, 0xA5, 0xDE);
    static final int ACTION_BAR_TITLE_TEXT_COLOR = Color.DKGRAY;
    /**
     * parseColor runs during class initialization. A six-digit #RRGGBB string yields an opaque
     * color; a malformed string would throw IllegalArgumentException the first time the class
     * loads.
     */
    static final int TITLE_COLOR = Color.parseColor("#33b5e5");
    static final int TWITTER_PANEL_COLOR = Color.GRAY;
    static final int TWITTER_TEXT_COLOR = Color.WHITE;
    /**
     * Packed the same way as HIGHLIGHT_COLOR, so it is also fully opaque.
     */
    static final int TWITTER_BUTTON_COLOR = Color.rgb( 0x1B, 0xC8, 0x50);

    /**
     * These names already carry their extension, which fits getDrawable because it looks a name up
     * unchanged in both folders.
     */
    static final String ACTION_BAR_PREVIOUS_BUTTON = "1_navigation_previous_item.png";
    static final String ACTION_BAR_REFRESH_BUTTON = "1_navigation_refresh.png";
    static final String ACTION_BAR_NAVIGATION_ACCEPT = "1_navigation_accept.png";
    /**
     * The ".9.png" suffix is part of the name itself, and getDrawable searches for exactly this
     * string in the density folder and then the default folder.
     */
    static final String ACTION_BAR_DEFAULT_BACKGROUND = "ab_solid_light_holo.9.png";

    /**
     * Guarded by the class lock in the constructor, it makes sure the locale strings load only
     * once per process. Later instances skip loading even if the locale has since changed.
     */
    static boolean isStringResourcesLoaded = false;
    /**
     * These English defaults are deliberately non-final so the language loaders can overwrite them
     * in place. Reading a field when the text is needed picks up the loaded translation; a copy
     * taken before the first construction keeps the English text.
     */
    static String INVITE_AND_EARN = "Invite & Earn";
    static String LOGIN = "Login";
    static String LOADING = "Fetching data from server";
    static String INVITE_BY_TWITTER = "Twitter Message";
    static String INVITE_BY_EMAIL = "Email";
    static String INVITE_BY_SMS = "Text";
    static String INVITE_BY_FACEBOOK = "Facebook App Request";
    static String CONTINUE = "Continue";
    static String CANCEL = "Cancel";
    static String SEND = "Send";
    static String RESEND = "Resend";
    static String ALREADY_SENT_MESSAGE = "You've already sent an invite to this person. Are you sure you want to send another?";
    static String MESSAGE = "Message";
    static String EDIT_MESSAGE = "Edit Message";
    static String PREVIEW = "Preview";
    static String NO_APPS_CAN_PERFORM_THIS_ACTION = "No apps can perform this action.";
    static String OFFER_GET_ERROR = "There was a problem getting the details of this offer, please try again later.";
    static String INVITE_A_FRIEND = "Invite a Friend";
    static String INVITE_YOUR_FRIEND_BY_EMAIL = "Invite your friend by email";
    static String INVITE_YOUR_FRIEND_BY_SMS = "Invite your friend by text";
    static String SELECT_CONTACTS = "Select contacts";
    static String PENDING_INVITES = "Pending Invites";
    static String ACCEPTED_INVITES = "Accepted Invites";
    static String NEW_INVITE = "New Invite";
    static String NO_PENDING_INVITES = "No Pending Invites";
    static String NO_ACCEPTED_INVITES = "No Accepted Invites";
    static String NO_EMAIL_CONTACTS_ERROR = "You have no contacts with an email address.";
    static String NO_PHONE_CONTACTS_ERROR = "You have no contacts with a phone number.";
    static String INVITE_SENT = "Invite sent";
    static String REQUEST_CANCELLED = "Request cancelled";
    static String OTHER_ERROR = "Network Error";
    static String INVITE = "Invite";
    static String REMOVE_INVITE = "Remove invite";
    static String NO_REWARDED_CAMPAIGNS_FOUND = "No Rewarded Campaigns Found";
    static String NO_CAMPAIGNS_ERROR = "This application was not correctly setup! Please contact the developer for support.";
    static String TWITTER_DM_ERROR = "There was a problem sending your message on Twitter, please try again later";
    static String TWITTER_DM_SENDING = "Sending message...";
    static String TWITTER_ERROR_MESSAGE = "There was a problem trying to get your list of friends from Twitter. Please try again later.";
    static String TWITTER_RATE_LIMIT_MESSAGE = "Twitter limits how often we can get friends for you and you've hit that limit. Try again later (~15 minutes).";
    static String AUTHENTICATED = "Authenticated!";
    static String DENIED = "Denied!";

    /**
     * Needs a Context whose resources expose display metrics and a configuration. Both the density
     * setup and the one-time string load read from that Context.
     */
    public Resources(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int displayDensity = displayMetrics.densityDpi;
        // The cast to float comes before the division; integer division would give 1 at 240 dpi
        // instead of 1.5. DENSITY_DEFAULT is 160, so 120 dpi gives 0.75 and 320 dpi gives 2.0.
        m_pxToDpRatio = (float)displayDensity / DisplayMetrics.DENSITY_DEFAULT;

        // Only low, medium and high density (120, 160, 240) get their own folder. Every other
        // value, including 320, 480 and in-between densities such as 213, lands in the xhdpi
        // folder.
        switch (displayDensity)
        {
            case DisplayMetrics.DENSITY_HIGH:
                m_drawableFolder = "/res/drawable-hdpi/";
                break;
            case DisplayMetrics.DENSITY_LOW:
                m_drawableFolder = "/res/drawable-ldpi/";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                m_drawableFolder = "/res/drawable-mdpi/";
                break;
            default:
                m_drawableFolder = "/res/drawable-xhdpi/";
                break;
        }

        // Locking on the class object makes the check and the load one step. Without it, two
        // threads constructing instances at once could both run the loader.
        synchronized (Resources.class)
        {
            if (!isStringResourcesLoaded)
            {
                loadStringResources(context);
                // The flag is set only after loading returns. If loadStringResources throws, the
                // flag stays false and the next construction tries again.
                isStringResourcesLoaded = true;
            }
        }
    }

    /**
     * Converts a dp size to whole pixels using the ratio fixed at construction. The result is
     * truncated toward zero, not rounded.
     */
    public int dpToPx(int dp)
    {
        // At 240 dpi, 16 dp gives exactly 24 px. At 120 dpi, 6 dp gives 4.5 and then 4 px, and 1
        // dp gives 0.75 and then 0 px, so one-dp lines vanish on low-density screens.
        return (int)(dp * m_pxToDpRatio);
    }

    /**
     * Expects fileName without an extension, because ".png" is appended here. getDrawable, by
     * contrast, uses its name exactly as given.
     */
    public Bitmap getPNG(String fileName)
    {
        // With a leading slash, getResourceAsStream resolves against the classpath root rather
        // than this class's package. It returns null instead of throwing when the file is absent,
        // and that null is what triggers the fallback.
        InputStream inputStream = getClass().getResourceAsStream(m_drawableFolder + fileName + ".png");
        if(inputStream == null)
        {
            // The retry happens only on a null stream. A density folder that holds a file that
            // cannot be decoded is not retried, so the default copy is not consulted in that case.
            inputStream = getClass().getResourceAsStream(m_defaultDrawableFolder + fileName + ".png");
        }

        try
        {
            // Decoding consumes the stream inside the try, and the finally block closes it after
            // the bitmap has been produced.
            return BitmapFactory.decodeStream(inputStream);
        }
        finally
        {
            try
            {
                inputStream.close();
            } catch (Throwable t)
            {
                // Catching Throwable stops a close failure from replacing the decoded result. This
                // includes the case where neither folder had the file: inputStream is then null,
                // close throws, and the message is logged under CLASS_TAG instead.
                Log.e(CLASS_TAG, t.toString());
            }
        }
    }

    /**
     * Uses the same density-then-default lookup as getPNG, but fileName must include its
     * extension, which matches the name constants above.
     */
    public Drawable getDrawable(String fileName)
    {
        InputStream inputStream = null;
        try
        {
            inputStream = getClass().getResourceAsStream(m_drawableFolder + fileName);
            if (inputStream == null)
            {
                inputStream = getClass().getResourceAsStream(m_defaultDrawableFolder + fileName);
            }
            // createFromStream receives null as its source name. The stream stays open until the
            // finally block runs after this call returns.
            return Drawable.createFromStream(inputStream, null);
        }
        finally
        {
            // Unlike getPNG, a missing file skips close entirely here. Only an IOException from
            // close is caught; any exception from the try block still reaches the caller once the
            // stream has been handled.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    // A close failure is printed rather than logged with CLASS_TAG, and the
                    // drawable already created is still returned.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Public and callable without an instance, so it can run again after a locale change even
     * though the constructor's flag blocks automatic reloads. It never restores English first.
     * Switching from a supported language to an unsupported one therefore leaves the earlier
     * translation in the fields.
     */
    public static void loadStringResources(Context context)
    {
        Locale locale = context.getResources().getConfiguration().locale;
        // getLanguage gives a lowercase code such as "de" for de_DE. The region is ignored, so
        // pt_BR and pt_PT both pick Portuguese.
        String language = locale.getLanguage();
        // Codes longer than two letters are cut to their first two before comparison, so "kor"
        // becomes "ko". The null check guards the substring, and an empty code falls through every
        // branch.
        if(language != null && language.length() > 2)
        {
            language = language.substring(0, 2);
        }

        // Putting the constant first makes equalsIgnoreCase return false for null. A null language
        // therefore reaches the end of the chain with no match, and the current values stay.
        if("ru".equalsIgnoreCase(language))
        {
            loadRussian();
        }
        else if("de".equalsIgnoreCase(language))
        {
            loadGerman();
        }
        else if("fr".equalsIgnoreCase(language))
        {
            loadFrench();
        }
        else if("ja".equalsIgnoreCase(language))
        {
            loadJapanese();
        }
        else if("it".equalsIgnoreCase(language))
        {
            loadItalian();
        }
        else if("zh".equalsIgnoreCase(language))
        {
            // Only the language code is compared here, so any zh locale, whatever its region or
            // script, gets the simplified Chinese set.
            loadSimplifiedChinese();
        }
        else if("pt".equalsIgnoreCase(language))
        {
            loadPortuguese();
        }
        else if("es".equalsIgnoreCase(language))
        {
            loadSpanish();
        }
        else if("ko".equalsIgnoreCase(language))
        {
            // Korean is the last branch and there is no else. Any language not listed keeps the
            // values the fields already hold, which are English unless an earlier call loaded
            // another set.
            loadKorean();
        }
    }

    /**
     * Each loader makes one assignment per English field declared above. A string field added
     * above but left out of a loader shows its English text in that language. The non-ASCII
     * literals in these loaders survive only if the source is compiled with an encoding that keeps
     * them.
     */
    private static void loadRussian()
    {
        INVITE_AND_EARN = "Пригласи и Получи";
        LOGIN = "Вход";
        LOADING = "Запрашиваются данные из сети";
        INVITE_BY_TWITTER = "Твиттер";
        INVITE_BY_EMAIL = "Электронная почта";
        INVITE_BY_SMS = "Текстовое сообщение";
        INVITE_BY_FACEBOOK = "Фейсбук";
        CONTINUE = "Продолжить";
        CANCEL = "Отменить";
        SEND = "Отправить";
        RESEND = "Повторить отправку";
        ALREADY_SENT_MESSAGE = "Приглашение уже было отправлено этому контакту. Вы уверены, что хотите отправить еще раз?";
        MESSAGE = "Сообщение";
        EDIT_MESSAGE = "Редактирование сообщения";
        PREVIEW = "Предпросмотр";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "Нет приложения для обработки выбранного действия.";
        OFFER_GET_ERROR = "Ошибка при загрузке предложения, попробуйте повторить немного позже.";
        INVITE_A_FRIEND = "Пригласить друга";
        INVITE_YOUR_FRIEND_BY_EMAIL = "Пригласить друга через е-мейл";
        INVITE_YOUR_FRIEND_BY_SMS = "Пригласить друга через SMS";
        SELECT_CONTACTS = "Выбрать контакты";
        PENDING_INVITES = "Отправленные приглашения";
        ACCEPTED_INVITES = "Принятые приглашения";
        NEW_INVITE = "Новое приглашение";
        NO_PENDING_INVITES = "Нет отправленных приглашений";
        NO_ACCEPTED_INVITES = "Нет принятых приглашений";
        NO_EMAIL_CONTACTS_ERROR = "Не найдено контактов с е-мейлом";
        NO_PHONE_CONTACTS_ERROR = "Не найдено контактов с номером телефона";
        INVITE_SENT = "Приглашение отправлено";
        REQUEST_CANCELLED = "Запрос прерван";
        OTHER_ERROR = "Сетевая ошибка";
        INVITE = "Приглашение";
        REMOVE_INVITE = "Удалить приглашение";
        NO_REWARDED_CAMPAIGNS_FOUND = "Это приложение не имеет настроенных вознаграждений для кампании.";
        NO_CAMPAIGNS_ERROR = "Приложение не было корректно настроено. Обратитесь к разработчику.";
        TWITTER_DM_ERROR = "Ошибка во время отправки сообщения в Твиттер. Повторите немного позже.";
        TWITTER_DM_SENDING = "Отправляем сообщение...";
        TWITTER_ERROR_MESSAGE = "Ошибка во время получение списка друзей в Твиттере. Повторите немного позже.";
        TWITTER_RATE_LIMIT_MESSAGE = "Вы превысили ограничения Твиттера на кол-во запросов. Повторите непного позже (~15 мин).";
        AUTHENTICATED = "Проверка пройдена!";
        DENIED = "Отказано!";
    }

    /**
     * Reached only through loadStringResources for the code "de". Some entries, such as
     * INVITE_BY_FACEBOOK and MESSAGE, keep wording identical or close to the English defaults.
     */
    private static void loadGerman()
    {
        INVITE_AND_EARN = "Einladen & kassieren";
        LOGIN = "Anmelden";
        LOADING = "Daten werden vom Server geholt";
        INVITE_BY_TWITTER = "Twitter";
        INVITE_BY_EMAIL = "Email";
        INVITE_BY_SMS = "SMS";
        INVITE_BY_FACEBOOK = "Facebook App Request";
        CONTINUE = "Weiter";
        CANCEL = "Abbrechen";
        SEND = "Senden";
        RESEND = "Nochmals senden";
        ALREADY_SENT_MESSAGE = "Bereits an diesen Empfänger gesendet. Wollen Sie die Einladung wirklich nochmals senden?";
        MESSAGE = "Message";
        EDIT_MESSAGE = "Text editieren";
        PREVIEW = "Vorschau";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "Aktion kann mit diesen Apps nicht ausgeführt werden.";
        OFFER_GET_ERROR = "Problem beim hochladen der Details, bitte etwas später nochmals versuchen.";
        INVITE_A_FRIEND = "Einladung erstellen";
        INVITE_YOUR_FRIEND_BY_EMAIL = "Einladen via email";
        INVITE_YOUR_FRIEND_BY_SMS = "Einladen via SMS";
        SELECT_CONTACTS = "Kontakte auswählen";
        PENDING_INVITES = "Ausstehende Einladungen";
        ACCEPTED_INVITES = "Akzeptierte Einladungen";
        NEW_INVITE = "Neue Einladung";
        NO_PENDING_INVITES = "Keine ausstehenden Einladungen";
        NO_ACCEPTED_INVITES = "Keine akzeptierten Einladungen";
        NO_EMAIL_CONTACTS_ERROR = "Sie haben keinen Kontakt mit email-Adresse";
        NO_PHONE_CONTACTS_ERROR = "Sie haben keinen Kontakt mit Tel.-Nr.";
        INVITE_SENT = "Einladung abgesendet";
        REQUEST_CANCELLED = "Aktion abgebrochen";
        OTHER_ERROR = "Netzwerk-Fehler";
        INVITE = "Einladung";
        REMOVE_INVITE = "Einladung entfernen";
        NO_REWARDED_CAMPAIGNS_FOUND = "Keine K-Invite-Kampagnen gefunden";
        NO_CAMPAIGNS_ERROR = "Diese App wurde ist nicht korrekt konfiguriert! Bitte kontaktieren Sie den Entwickler.";
        TWITTER_DM_ERROR = "Problem beim versenden via Twitter, bitte etwas später nochmals versuchen.";
        TWITTER_DM_SENDING = "Message wird gesendet...";
        TWITTER_ERROR_MESSAGE = "Problem beim Download der Kontakte von Twitter, bitte etwas später nochmals versuchen.";
        TWITTER_RATE_LIMIT_MESSAGE = "Sie haben das Download-Limit von Twitter erreicht. Bitte später nochmals versuchen (mind. 15 Minuten).";
        AUTHENTICATED = "Anmeldung OK!";
        DENIED = "Anmeldung abgewiesen!";
    }

    /**
     * Chosen for the code "fr", whatever the region, since only the two-letter language code is
     * compared.
     */
    private static void loadFrench()
    {
        INVITE_AND_EARN = "Invitez & Gagnez";
        LOGIN = "Connection";
        LOADING = "Extraction de données du serveur";
        INVITE_BY_TWITTER = "Tweeter un message";
        INVITE_BY_EMAIL = "Envoyer un courriel";
        INVITE_BY_SMS = "Envoyer un message texte";
        INVITE_BY_FACEBOOK = "Inviter un ami via Facebook";
        CONTINUE = "Continuer";
        CANCEL = "Annuler";
        SEND = "Envoyer";
        RESEND = "Envoyez de nouveau";
        ALREADY_SENT_MESSAGE = "Vous avez déjà envoyé une invitation à cette personne. Etes-vous sûr de vouloir envoyer une autre?";
        MESSAGE = "Message";
        EDIT_MESSAGE = "Modifier le message";
        PREVIEW = "Visualisation";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "Aucune application ne peut effectuer cette action.";
        OFFER_GET_ERROR = "Il y a eu un problème à obtenir les détails de cette offre, essayez à nouveau plus tard s'il vous plaît.";
        INVITE_A_FRIEND = "Inviter un ami";
        INVITE_YOUR_FRIEND_BY_EMAIL = "Inviter vos amis par courriel";
        INVITE_YOUR_FRIEND_BY_SMS = "Inviter vos amis par message texte";
        SELECT_CONTACTS = "Sélectionner des contacts";
        PENDING_INVITES = "Invitations en attente";
        ACCEPTED_INVITES = "Invitations acceptées";
        NEW_INVITE = "Nouveau Inviter";
        NO_PENDING_INVITES = "Aucune invitation en attente";
        NO_ACCEPTED_INVITES = "Aucune invitation acceptée";
        NO_EMAIL_CONTACTS_ERROR = "Vous n'avez pas de contacts avec une adresse courriel.";
        NO_PHONE_CONTACTS_ERROR = "Vous n'avez pas de contacts avec un numéro de téléphone.";
        INVITE_SENT = "Invitation envoyée";
        REQUEST_CANCELLED = "Demande annulée";
        OTHER_ERROR = "Erreur réseau";
        INVITE = "Invitation en cours";
        REMOVE_INVITE = "Enlever une invitation";
        NO_REWARDED_CAMPAIGNS_FOUND = "Aucune campagne récompensée.";
        NO_CAMPAIGNS_ERROR = "Cette application n'est pas correctement configurée! Contactez le développeur de l'application s'il vous plaît.";
        TWITTER_DM_ERROR = "Il y eu un problème pour envoyer votre message sur Twitter. Essayez à nouveau plus tard s'il vous plaît.";
        TWITTER_DM_SENDING = "Envoi du message ...";
        TWITTER_ERROR_MESSAGE = "Il y eu un problème pour obtenir votre liste d'amis de Twitter . Essayez à nouveau plus tard s'il vous plaît.";
        TWITTER_RATE_LIMIT_MESSAGE = "Twitter limite combien de fois nous pouvons demander votre liste d'amis et vous avez atteint cette limite. Réessayez plus tard (~ 15 minutes).";
        AUTHENTICATED = "Accès autorisé!";
        DENIED = "Accès refusé!";
    }

    /**
     * Chosen for the code "ja". Some of these literals contain full-width spaces and punctuation,
     * which are ordinary characters in the string and appear on screen as written.
     */
    private static void loadJapanese()
    {
        INVITE_AND_EARN = "招待&得る";
        LOGIN = "ログイン";
        LOADING = "サーバーからデータを読み出し中";
        INVITE_BY_TWITTER = "Twitter メッセージ";
        INVITE_BY_EMAIL = "Eメール";
        INVITE_BY_SMS = "SMS";
        INVITE_BY_FACEBOOK = "Facebook アプリ リクエスト";
        CONTINUE = "続ける";
        CANCEL = "キャンセル";
        SEND = "送信";
        RESEND = "再送信";
        ALREADY_SENT_MESSAGE = "既に招待をこの人に送っています。本当にもう一度送りますか？";
        MESSAGE = "メッセージ";
        EDIT_MESSAGE = "メッセージの編集";
        PREVIEW = "プレビュー";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "どのアプリも、この動作を実行出来ません。";
        OFFER_GET_ERROR = "詳細を手に入れるこの試みに問題がありました。　後ほど、また試して下さい。";
        INVITE_A_FRIEND = "友達を招待する";
        INVITE_YOUR_FRIEND_BY_EMAIL = "Eメールで友達を招待する";
        INVITE_YOUR_FRIEND_BY_SMS = "SMSで友達を招待する";
        SELECT_CONTACTS = "連絡先を選択する";
        PENDING_INVITES = "承認待ちの招待リスト";
        ACCEPTED_INVITES = "承認済みの招待リスト";
        NEW_INVITE = "友達を招待";
        NO_PENDING_INVITES = "承認待ちの招待リストはありません";
        NO_ACCEPTED_INVITES = "承認済みの招待リストはありません";
        NO_EMAIL_CONTACTS_ERROR = "Eメールアドレスのある連絡先がありません。";
        NO_PHONE_CONTACTS_ERROR = "電話番号のある連絡先がありません。";
        INVITE_SENT = "送信しました";
        REQUEST_CANCELLED = "リクエストがキャンセルされました";
        OTHER_ERROR = "ネットワーク　エラー";
        INVITE = "招待";
        REMOVE_INVITE = "招待を削除する";
        NO_REWARDED_CAMPAIGNS_FOUND = "リワードキャンペーンが見つかりませんでした";
        NO_CAMPAIGNS_ERROR = "このアプリは正しく設定されませんでした。開発者にサポートを問い合わせてください。";
        TWITTER_DM_ERROR = "Twitterでのメッセージの送信に問題がありました。後ほど、また試して下さい。";
        TWITTER_DM_SENDING = "メッセージの送信中...";
        TWITTER_ERROR_MESSAGE = "Twitterから友達のリストを得るのに問題がありました。後ほど、また試して下さい。";
        TWITTER_RATE_LIMIT_MESSAGE = "Twitterはあなたが友達を得る事の出来る頻度を制限しています、そしてリミットに達しました。後ほど、また試して下さい (～15分)。";
        AUTHENTICATED = "認証されました!";
        DENIED = "拒否されました!";
    }

    /**
     * Chosen for the code "it". LOGIN keeps the same text as the English default.
     */
    private static void loadItalian()
    {
        INVITE_AND_EARN = "Invita e Guadagna";
        LOGIN = "Login";
        LOADING = "Ottenendo dati dal server";
        INVITE_BY_TWITTER = "Messaggio Twitter";
        INVITE_BY_EMAIL = "E-mail";
        INVITE_BY_SMS = "SMS";
        INVITE_BY_FACEBOOK = "Richiesta Applicazione Facebook";
        CONTINUE = "Continua";
        CANCEL = "Cancella";
        SEND = "Invia";
        RESEND = "Invia di nuovo";
        ALREADY_SENT_MESSAGE = "Hai già inviato un invito a questa persona. Sei sicuro di voler inviare un altro?";
        MESSAGE = "Messaggio";
        EDIT_MESSAGE = "Modifica Messaggio";
        PREVIEW = "Anteprima";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "Nessuna applicazione può eseguire questa azione.";
        OFFER_GET_ERROR = "C'è stato un problema trovare i dettagli di questa offerta, si prega di riprovare più tardi.";
        INVITE_A_FRIEND = "Invita un amico";
        INVITE_YOUR_FRIEND_BY_EMAIL = "Invita un tuo amico via email";
        INVITE_YOUR_FRIEND_BY_SMS = "Invita un tuo amico via SMS";
        SELECT_CONTACTS = "Scegli contatti";
        PENDING_INVITES = "Inviti in attesa";
        ACCEPTED_INVITES = "Inviti accettati";
        NEW_INVITE = "Nuovi inviti";
        NO_PENDING_INVITES = "Nessun invito in attesa";
        NO_ACCEPTED_INVITES = "Nessun invito accettato";
        NO_EMAIL_CONTACTS_ERROR = "Non ci sono contatti con un indirizzo email.";
        NO_PHONE_CONTACTS_ERROR = "Non ci sono contatti con un numero di telefono.";
        INVITE_SENT = "Invito inviato";
        REQUEST_CANCELLED = "Richiesta cancellata";
        OTHER_ERROR = "Errore di rete";
        INVITE = "Invito";
        REMOVE_INVITE = "Rimuovere invito";
        NO_REWARDED_CAMPAIGNS_FOUND = "Nessuna Campagna Premiata Trovata";
        NO_CAMPAIGNS_ERROR = "Questa applicazione non è stata impostata correttamente! Si prega di contattare lo sviluppatore per il supporto.";
        TWITTER_DM_ERROR = "C'è stato un problema durante l'invio del messaggio su Twitter, riprova più tardi.";
        TWITTER_DM_SENDING = "Inviando messaggio...";
        TWITTER_ERROR_MESSAGE = "C'è stato un problema cercando di ottenere la vostra lista di amici di Twitter. Riprovare più tardi.";
        TWITTER_RATE_LIMIT_MESSAGE = "Twitter limita quante volte possiamo ottenere amici e hai colpito quel limite. Riprova più tardi (~ 15 minuti).";
        AUTHENTICATED = "Autenticato!";
        DENIED = "Negato!";
    }

    /**
     * Chosen for every locale whose language code is "zh", including those with a region other
     * than mainland China.
     */
    private static void loadSimplifiedChinese()
    {
        INVITE_AND_EARN = "发邀请,获奖励";
        LOGIN = "登录";
        LOADING = "从服务器获取数据";
        INVITE_BY_TWITTER = "Twitter留言";
        INVITE_BY_EMAIL = "发邮件";
        INVITE_BY_SMS = "发短讯";
        INVITE_BY_FACEBOOK = "邀请Facebook好友";
        CONTINUE = "继续";
        CANCEL = "取消";
        SEND = "发送";
        RESEND = "再次发送";
        ALREADY_SENT_MESSAGE = "您已给这位朋友发过邀请, 确定还要再发一次?";
        MESSAGE = "留言";
        EDIT_MESSAGE = "编辑留言";
        PREVIEW = "预览";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "没有应用软件可以执行这项操作";
        OFFER_GET_ERROR = "目前无法获取具体内容,请稍后再试.";
        INVITE_A_FRIEND = "邀请好友";
        INVITE_YOUR_FRIEND_BY_EMAIL = "用电邮邀请好友";
        INVITE_YOUR_FRIEND_BY_SMS = "用短信邀请好友";
        SELECT_CONTACTS = "从通信录中选择朋友发邀请";
        PENDING_INVITES = "等待批准的邀请";
        ACCEPTED_INVITES = "已批准的邀请";
        NEW_INVITE = "新的邀请";
        NO_PENDING_INVITES = "没有等待批准的邀请";
        NO_ACCEPTED_INVITES = "没有已批准的邀请";
        NO_EMAIL_CONTACTS_ERROR = "没有在通信录中找到和这个邮件地址相关的朋友";
        NO_PHONE_CONTACTS_ERROR = "没有在通信录中找到和这个电话号码相关的朋友";
        INVITE_SENT = "邀请已发出";
        REQUEST_CANCELLED = "取消邀请";
        OTHER_ERROR = "系统错误";
        INVITE = "邀请处理中";
        REMOVE_INVITE = "删除邀请";
        NO_REWARDED_CAMPAIGNS_FOUND = "没有相关的奖励广告";
        NO_CAMPAIGNS_ERROR = "设置有错! 请联络技术支持部门.";
        TWITTER_DM_ERROR = "无法在Twitter留言, 请稍后再试.";
        TWITTER_DM_SENDING = "正在发出留言…";
        TWITTER_ERROR_MESSAGE = "无法从Twitter获取好友名单, 请稍后再试.";
        TWITTER_RATE_LIMIT_MESSAGE = "Twitter限制获取好友名单的频率, 您已经达到上限. 请稍后再试 (约15分钟后).";
        AUTHENTICATED = "通过认证!";
        DENIED = "没有通过认证!";
    }

    /**
     * Chosen for the code "pt", so Brazilian and European Portuguese devices get the same text.
     */
    private static void loadPortuguese()
    {
        INVITE_AND_EARN = "Convide e Ganhe";
        LOGIN = "Conecte-se";
        LOADING = "Buscando dados do servidor";
        INVITE_BY_TWITTER = "Mensagem do Twitter";
        INVITE_BY_EMAIL = "Correio Eletrônico";
        INVITE_BY_SMS = "Mensagem de Texto";
        INVITE_BY_FACEBOOK = "Pedido do Aplicativo do Facebook";
        CONTINUE = "Continuar";
        CANCEL = "Cancelar";
        SEND = "Enviar";
        RESEND = "Reenviar";
        ALREADY_SENT_MESSAGE = "Você já enviou um convite para esta pessoa. Tem certeza que deseja enviar novamente?";
        MESSAGE = "Mensagem";
        EDIT_MESSAGE = "Editar mensagem";
        PREVIEW = "Visualização";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "Nenhum aplicativo pode realizar esta ação.";
        OFFER_GET_ERROR = "Houve um problema ao receber os detalhes desta oferta, por favor, tente novamente mais tarde.";
        INVITE_A_FRIEND = "Convidar um amigo";
        INVITE_YOUR_FRIEND_BY_EMAIL = "Convidar amigo por correio eletrônico";
        INVITE_YOUR_FRIEND_BY_SMS = "Convidar amigo por mensagem de texto";
        SELECT_CONTACTS = "Selecionar Contatos";
        PENDING_INVITES = "Convites Pendentes";
        ACCEPTED_INVITES = "Convites Aceitos";
        NEW_INVITE = "Novo Convite";
        NO_PENDING_INVITES = "Nenhum Convite Pendente";
        NO_ACCEPTED_INVITES = "Nenhum Convite Aceito";
        NO_EMAIL_CONTACTS_ERROR = "Você não possui nenhum contato com um endereço de correio eletrônico.";
        NO_PHONE_CONTACTS_ERROR = "Você não possui nenhum contato com um número de telefone.";
        INVITE_SENT = "Convite Enviado";
        REQUEST_CANCELLED = "Pedido Cancelado";
        OTHER_ERROR = "Erro de Rede";
        INVITE = "Convite";
        REMOVE_INVITE = "Remover Convite";
        NO_REWARDED_CAMPAIGNS_FOUND = "Campanha de Recompensas não encontrada.";
        NO_CAMPAIGNS_ERROR = "Esta aplicação não foi configurada corretamente. Por favor, entre em contato com desenvolvedor por suporte.";
        TWITTER_DM_ERROR = "Houve um problema ao enviar sua mensagem para o Twitter, por favor, tente novamente mais tarde.";
        TWITTER_DM_SENDING = "Enviando mensagem...";
        TWITTER_ERROR_MESSAGE = "Houve um problema ao tentar obter a sua lista de amigos do Twitter. Por favor, tente novamente mais tarde";
        TWITTER_RATE_LIMIT_MESSAGE = "O Twitter limita quantas vezes podemos ter amigos para você e você bateu esse limite. Tente novamente mais tarde (~ 15 minutos).";
        AUTHENTICATED = "Autenticado";
        DENIED = "Negado";
    }

    /**
     * Chosen for the code "es", whatever the region, since only the two-letter language code is
     * compared.
     */
    private static void loadSpanish()
    {
        INVITE_AND_EARN = "Invita y gana";
        LOGIN = "Login";
        LOADING = "Buscando la informacion del servidor";
        INVITE_BY_TWITTER = "Mensaje de Twitter";
        INVITE_BY_EMAIL = "Correo electrónico";
        INVITE_BY_SMS = "Texto";
        INVITE_BY_FACEBOOK = "Solicitud de aplicación Facebook";
        CONTINUE = "Continuar";
        CANCEL = "Cancelar";
        SEND = "Enviar";
        RESEND = "Enviar otra vez";
        ALREADY_SENT_MESSAGE = "Ya ha enviado una invitación a esta persona. Está seguro que desea enviar otra?";
        MESSAGE = "Mensaje";
        EDIT_MESSAGE = "Editar el mensaje";
        PREVIEW = "Preestreno";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "Ninguna aplicación puede realizar esta acción.";
        OFFER_GET_ERROR = "Hubo un problema al obtener los detalles de esta oferta, por favor intente de nuevo más tarde.";
        INVITE_A_FRIEND = "Invita a un amigo";
        INVITE_YOUR_FRIEND_BY_EMAIL = "Invite amigo por correo electrónico";
        INVITE_YOUR_FRIEND_BY_SMS = "Invite amigo por texto";
        SELECT_CONTACTS = "Seleccione los contactos";
        PENDING_INVITES = "Invitaciones pendientes";
        ACCEPTED_INVITES = "Invitaciones aceptadas";
        NEW_INVITE = "Nueva invitación";
        NO_PENDING_INVITES = "No hay invitaciones pendientes";
        NO_ACCEPTED_INVITES = "No hay invitaciones aceptadas";
        NO_EMAIL_CONTACTS_ERROR = "No tiene contacto con una dirección de correo electrónico.";
        NO_PHONE_CONTACTS_ERROR = "No tiene contactos con un número de teléfono.";
        INVITE_SENT = "Invitacion enviada";
        REQUEST_CANCELLED = "Cancelación de la petición";
        OTHER_ERROR = "Error de red.";
        INVITE = "Invite";
        REMOVE_INVITE = "Retire invitación";
        NO_REWARDED_CAMPAIGNS_FOUND = "No se encuentra campañas recompensada";
        NO_CAMPAIGNS_ERROR = "Esta aplicación no fue configurado correctamente! Por favor, póngase en contacto con el desarrollador para la ayuda.";
        TWITTER_DM_ERROR = "Hubo un problema al enviar tu mensaje en Twitter, por favor intente de nuevo más tarde";
        TWITTER_DM_SENDING = "Enviando mensaje…";
        TWITTER_ERROR_MESSAGE = "Hubo un problema al tratar de obtener su lista de amigos de Twitter. Por favor, inténtelo de nuevo más tarde.";
        TWITTER_RATE_LIMIT_MESSAGE = "Twitter limita la frecuencia con la que podemos conseguir amigos para ti y has llegado a ese límite. Inténtelo de nuevo más tarde (~ 15 minutos) ..";
        AUTHENTICATED = "Autenticar";
        DENIED = "Usuario no puede autenticar";
    }

    /**
     * Chosen for the code "ko", including a three-letter code starting with those letters after
     * the two-letter cut.
     */
    private static void loadKorean()
    {
        INVITE_AND_EARN = "초대 및 적립";
        LOGIN = "로그인";
        LOADING = "서버 에서 자료 를 팔린중";
        INVITE_BY_TWITTER = "트위터 메시지";
        INVITE_BY_EMAIL = "이메일";
        INVITE_BY_SMS = "문자";
        INVITE_BY_FACEBOOK = "페이스북 앱 요청";
        CONTINUE = "계속";
        CANCEL = "취소";
        SEND = "전송";
        RESEND = "재전송";
        ALREADY_SENT_MESSAGE = "이 사람에게 초대를 보낸 적이 있습니다. 다시 보내시겠습니까?";
        MESSAGE = "메시지";
        EDIT_MESSAGE = "메시지 편집";
        PREVIEW = "미리 보기";
        NO_APPS_CAN_PERFORM_THIS_ACTION = "이 작업을 수행할 수 있는 앱이 없습니다.";
        OFFER_GET_ERROR = "이 제안의 세부 사항을 확보하는 데 문제가 있습니다. 나중에 다시 시도하세요.";
        INVITE_A_FRIEND = "친구 초대";
        INVITE_YOUR_FRIEND_BY_EMAIL = "이메일로 친구를 초대하세요";
        INVITE_YOUR_FRIEND_BY_SMS = "문자를 보내서 친구를 초대하세요";
        SELECT_CONTACTS = "연락처를 선택하세요";
        PENDING_INVITES = "보류 중인 초대";
        ACCEPTED_INVITES = "수락된 초대";
        NEW_INVITE = "새로운 초대";
        NO_PENDING_INVITES = "보류된 초대 없음";
        NO_ACCEPTED_INVITES = "수락된 초대 없음";
        NO_EMAIL_CONTACTS_ERROR = "귀하는 이메일 주소 연락처가 없습니다.";
        NO_PHONE_CONTACTS_ERROR = "귀하는 전화번호 연락처가 없습니다.";
        INVITE_SENT = "초대 보냄";
        REQUEST_CANCELLED = "요청 취소됨";
        OTHER_ERROR = "네트워크 오류";
        INVITE = "초대";
        REMOVE_INVITE = "초대 제거";
        NO_REWARDED_CAMPAIGNS_FOUND = "보상받은 캠페인 없음";
        NO_CAMPAIGNS_ERROR = "이 응용프로그램은 설정이 잘못되었습니다! 개발자에게 연락하여 지원을 받으세요.";
        TWITTER_DM_ERROR = "트위터에 귀하의 메시지를 보내는 데 문제가 있습니다, 나중에 다시 시도 하십시오";
        TWITTER_DM_SENDING = "메시지 발송...";
        TWITTER_ERROR_MESSAGE = "트위터에서 귀하의 친구 목록을 확보하는 데 문제가 있습니다. 나중에 다시 시도하세요.";
        TWITTER_RATE_LIMIT_MESSAGE = "트위터에서 귀하의 친구를 확보하는 횟수에 한계가 있으며 귀하는 그 한계에 이르렀습니다. 약 15분 후에 다시 시도하세요.";
        AUTHENTICATED = "인증되었습니다!";
        DENIED = "거부되었습니다!";
    }

    /**
     * Declared last but still initialized while the class initializes, before any instance method
     * can run. getPNG's log call therefore always sees the simple class name as its tag.
     */
    private static final String CLASS_TAG = Resources.class.getSimpleName();
}
