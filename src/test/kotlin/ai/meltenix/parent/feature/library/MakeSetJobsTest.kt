/*
 * Drives the whole card-set making flow through MainActivity's Compose UI under Robolectric. Each
 * test signs in as a new parent who already has one child. The rule chain restores two system
 * properties around everything and prepares the account and local session before compose launches
 * the activity. Tests reach the new-set sheet through the library tab. They then type text, paste
 * from the clipboard, or answer the picker and camera intents the screen starts, using files
 * served through the app's FileProvider. Results are checked by the texts the screens show,
 * searched in the unmerged semantics tree.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.StandIns
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.signIn
import ai.meltenix.parent.waitForText
import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import org.junit.rules.ExternalResource
import ai.meltenix.parent.data.api.AppConfig
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.core.content.IntentCompat
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Making card sets from the app's start: a parent with a child, 内容库 → ✦ AI建卡 → each way in.
 * Pickers and the camera are answered through the activity, so their results take the app's own paths.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class MakeSetJobsTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val compose = createAndroidComposeRule<MainActivity>()

    /** The photo test runs in a sandbox of its own, whose stand-ins repoint the app's settings: put them back. */
    private val settings = object : ExternalResource() {
        // before reads these keys in this order and after writes them back in the same order. A
        // property that was unset at the start is cleared again.
        val keys = listOf(AppConfig.BASE_URL_PROPERTY, "mozhi.portalUrl")
        var saved = emptyList<String?>()
        override fun before() { saved = keys.map(System::getProperty) }
        override fun after() = keys.zip(saved).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }
    }

    /**
     * Rules run outer to inner: settings first, then FreshApp with the setup block, then compose,
     * which launches the activity last.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(settings).around(FreshApp { context ->
        val token = signIn("1391700%04d".format(++parents))
        // Creates the child directly on StandIns.backend with the new token. The response is
        // closed without checking its status.
        OkHttpClient().newCall(
            Request.Builder().url(StandIns.backend.url + "app/v1/children").header("Authorization", "Bearer $token")
                .post("""{"name":"小禾","avatar":"禾","grade":3,"textbook":"pep","focus":["english_words"]}""".toRequestBody("application/json".toMediaType()))
                .build()
        ).execute().close()
        TokenStore(context).save(token)
        SessionStore(context, NetworkModule.provideJson()).setSetupDone(true)
    }).around(compose)

    private fun openNewSet(way: String, screen: String) {
        compose.waitForText("小禾", substring = true)
        // Matching the text together with a click action picks the tappable tab node.
        compose.onNode(hasText("内容库") and hasClickAction()).performClick()
        compose.waitForText("✦ AI建卡")
        tap("✦ AI建卡")
        compose.waitForText("新建卡片集")
        tap(way)
        compose.waitForText(screen)
    }

    /**
     * onNodeWithText fails unless exactly one node matches, so tap only suits unique labels.
     */
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    private fun field() = compose.onAllNodes(hasSetTextAction())[0]
    /**
     * Returns the first empty text field. Tests call it right after a new field appears, while all
     * earlier fields are already filled.
     */
    private fun emptyField() = compose.onAllNodes(hasSetTextAction() and hasText(""))[0]
    private fun shows(text: String, substring: Boolean = false) =
        compose.onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    private fun assertShown(vararg texts: String) = texts.forEach { assertTrue(it, shows(it)) }

    /** Answers the picker or camera the screen just started, as the system would. */
    private fun answerStarted(result: (Intent) -> Intent?) {
        // Takes the most recent startActivityForResult intent and returns RESULT_OK with the built
        // data to the activity. result may return null, as the camera answer does after writing
        // its file.
        val started = shadowOf(compose.activity).nextStartedActivityForResult.intent
        shadowOf(compose.activity).receiveResult(started, Activity.RESULT_OK, result(started))
    }

    /** A file the app's own FileProvider serves, as a picker's content URI. */
    private fun served(name: String, bytes: ByteArray): Uri {
        // Files go into the cache's camera folder, the same place the camera answer writes its
        // shot. getUriForFile turns them into content URIs under the app's provider authority.
        val file = File(context.cacheDir, "camera/$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        return FileProvider.getUriForFile(context, "ai.meltenix.parent.fileprovider", file)
    }

    private fun image(w: Int, h: Int, format: String) = ByteArrayOutputStream().also {
        // Draws a filled rectangle half the image's width and height in the centre, for example
        // 400×300 at (200,150) for 800×600, then encodes the image in the named format.
        ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { graphics.fillRect(w / 4, h / 4, w / 2, h / 2) }, format, it)
    }.toByteArray()

    @Test
    fun newSetOffersFiveWaysEachFromAFreshDraft() {
        openNewSet("粘贴文本", "批量导入")
        field().performTextInput("apple, 苹果")
        tap("生成卡片 → 进入编辑")
        compose.waitForText("apple")
        // Each pass backs out to the new-set sheet and opens another way, so the manual editor is
        // the last screen reached.
        for ((way, screen) in listOf("AI 妙笔 · 一拍成卡" to "AI 妙笔", "PDF / Word 文档" to "文档导入", "B 站视频" to "B 站视频导入", "手动创建" to "编辑卡片集")) {
            tap("‹")
            compose.waitForText("新建卡片集")
            tap(way)
            compose.waitForText(screen)
        }
        // The manual editor starts empty: the draft made from the pasted text is gone.
        assertFalse(shows("apple"))
        assertShown("例如：Unit 5 美味食物")
    }

    @Test
    fun editorTakesTitleTagsCardsAndAiFillIn() {
        openNewSet("手动创建", "编辑卡片集")
        field().performTextInput("Unit 3 水果")
        tap("英语")
        tap("不限年级")
        compose.waitForText("一年级")
        assertShown("语文")
        // A repeated tag is ignored; at three tags the add pill goes.
        for (tag in listOf("期末", "水果", "期末", "单词")) {
            tap("\uff0b \u6807\u7b7e")
            compose.waitForText("添加标签")
            // The title is already filled, so the tag dialog's input is the only empty field.
            emptyField().performTextInput(tag)
            tap("添加")
        }
        compose.waitForText("单词 ✕")
        assertFalse(shows("\uff0b \u6807\u7b7e"))
        tap("水果 ✕")
        compose.waitForText("\uff0b \u6807\u7b7e")
        assertShown("期末 ✕")

        // Each new card is filled right away, while its sides are the only empty fields.
        fun addCard(front: String) {
            // The add-card button may be below the visible area once cards pile up, so the list is
            // scrolled to it first.
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("＋ 添加卡片"))
            tap("＋ 添加卡片")
            if (front.isEmpty()) return
            emptyField().performTextInput(front)
        }
        // The card added here is left empty, so the last AI button is tapped with no front, which
        // only shows a prompt.
        addCard("")
        compose.onAllNodesWithText("✦ AI").onLast().performClick()
        compose.waitForText("先填写正面内容")
        emptyField().performTextInput("apple")
        // Next is refused while the only card still lacks its back.
        tap("下一步")
        compose.waitForText("至少完成一张卡片的正反面")
        emptyField().performTextInput("苹果")
        addCard("kiwi")
        // AI fill on the kiwi card writes a back that includes the word's letter count, four here.
        // The extension panel then collapses to a label marked as filled.
        compose.onAllNodesWithText("✦ AI").onLast().performClick()
        compose.waitForText("kiwi（4 个字母）")
        tap("▴ 收起背面扩展")
        compose.waitForText("▾ 背面扩展 · 已填", substring = true)
        addCard("banana")
        // An exact match on ✕ skips the tag chips, whose labels also end in ✕, so onLast hits the
        // banana card's delete button.
        compose.onAllNodesWithText("✕").onLast().performClick()
        assertFalse(shows("banana"))
        tap("下一步")
        compose.waitForText("发布与排程")
        // The summary counts the apple and kiwi cards, and one of them carries the AI-filled
        // extras.
        assertShown("Unit 3 水果", "2 张卡片 · 1 张含例句/易混 · 仅家庭可见")
    }

    @Test
    fun pastedLinesBecomeCards() {
        openNewSet("粘贴文本", "批量导入")
        tap("生成卡片 → 进入编辑")
        compose.waitForText("请先粘贴内容")
        // Five lines: one with an example, one with a full-width comma, a front-less line that is
        // dropped, a blank line, and a front-only grape. Together they give the preview of 3 with
        // a note about the missing meaning.
        field().performTextInput("hamburger, 汉堡包, I had a hamburger. 我吃了汉堡。\nsandwich，三明治\n, 无词\n\ngrape")
        compose.waitForText("解析预览 · 3 张")
        assertShown("（缺释义，可用 AI 补全）")
        tap("生成卡片 → 进入编辑")
        compose.waitForText("已生成 3 张卡片")
        assertShown("编辑卡片集", "批量导入卡片集", "hamburger", "汉堡包", "sandwich", "三明治", "grape")
    }

    @Test
    fun pdfFileBecomesCandidateCards() {
        openNewSet("PDF / Word 文档", "文档导入")
        tap("选择文件")
        // The bytes start like a PDF and then stop, so the document screen reports that the file
        // cannot be read.
        answerStarted { Intent().setData(served("scan.pdf", "%PDF-1.4 torn".toByteArray())) }
        compose.waitForText("PDF 无法读取，请换一个文件")
        tap("选择文件")
        val pdf = PDDocument().use { doc ->
            val page = PDPage().also(doc::addPage)
            PDPageContentStream(doc, page).use { s ->
                s.beginText()
                s.setFont(PDType1Font(Standard14Fonts.FontName.HELVETICA), 14f)
                s.newLineAtOffset(50f, 700f)
                for (line in listOf("apple: a red fruit", "banana: a yellow fruit", "cherry")) { s.showText(line); s.newLineAtOffset(0f, -20f) }
                s.endText()
            }
            ByteArrayOutputStream().also(doc::save).toByteArray()
        }
        answerStarted { Intent().setData(served("fruit.pdf", pdf)) }
        // The heading names the file without its extension.
        compose.waitForText("📄 从「fruit」提取出 3 张卡片")
        // apple and banana start checked and cherry does not. Unchecking both leaves 0, so
        // adopting is refused. Checking apple and cherry then adopts 2.
        tap("apple")
        tap("banana")
        tap("采用 0 张 → 进入编辑")
        compose.waitForText("至少勾选一张")
        tap("apple")
        tap("cherry")
        tap("采用 2 张 → 进入编辑")
        compose.waitForText("编辑卡片集")
        // The set title comes from the file name, and apple keeps the meaning that followed its
        // colon.
        assertShown("fruit", "apple", "a red fruit", "cherry")
        assertFalse(shows("banana"))
    }

    @Test
    fun videoLinkBecomesCandidateCards() {
        openNewSet("B 站视频", "B 站视频导入")
        // A bilibili read link is not a video link, so it is rejected.
        field().performTextInput("https://www.bilibili.com/read/cv12345")
        tap("开始提取")
        compose.waitForText("请输入有效的 B 站视频链接（BV 号或 b23.tv 短链）")
        // This is share-style text with a bracketed title before the URL. The paste button reads
        // it from the clipboard. Tapping the candidate named after the title unchecks it, which
        // leaves apple and banana. The bracket text becomes the set title, and the exact-match
        // check shows that no card for the bare phrase remains.
        val link = "【英语单词 apple banana】 https://www.bilibili.com/video/BV1xK4y1C7mQ"
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("link", link))
        tap("📋")
        tap("开始提取")
        compose.waitForText("🎬 从视频 BV1xK4y1C7mQ 识别出 3 张卡片")
        tap("英语单词")
        tap("采用 2 张 → 进入编辑")
        compose.waitForText("编辑卡片集")
        assertShown("英语单词 apple banana", "apple", "banana")
        assertFalse(shows("英语单词"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun photosFromGalleryAndCameraBecomeCards() {
        // The NATIVE graphics mode lets the app decode real image bytes, which the dimension texts
        // below depend on. Granting CAMERA up front keeps a permission prompt from getting in the
        // way of the camera choice.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA)
        openNewSet("AI 妙笔 · 一拍成卡", "开始识别（0 张）")
        tap("＋")
        compose.waitForText("从相册选择")
        tap("从相册选择")
        val picks = ClipData.newRawUri(null, served("page1.png", image(800, 600, "png")))
        // The second pick holds text instead of image bytes, so one of the two gallery picks fails
        // and the count reaches only 1.
        picks.addItem(ClipData.Item(served("broken.jpg", "not an image".toByteArray())))
        answerStarted { Intent().apply { clipData = picks } }
        compose.waitForText("1 张图片读取失败")
        compose.waitForText("开始识别（1 张）")
        tap("＋")
        compose.waitForText("拍照")
        tap("拍照")
        answerStarted { shot ->
            val out = IntentCompat.getParcelableExtra(shot, MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // The camera intent carries its output URI in EXTRA_OUTPUT. The shot is written to the
            // file with the same last segment in the camera cache folder, and the result carries
            // no data.
            File(context.cacheDir, "camera/${out.lastPathSegment}").writeBytes(image(1200, 1600, "jpg"))
            null
        }
        compose.waitForText("开始识别（2 张）")
        tap("开始识别（2 张）")
        compose.waitForText("📷 识别了 2 张图片", substring = true)
        // Both source sizes, 800×600 and 1200×1600, appear in the recognition result.
        assertTrue(shows("800×600", substring = true) && shows("1200×1600", substring = true))
        tap("采用 2 张 → 进入编辑")
        compose.waitForText("编辑卡片集")
        assertShown("拍照笔记（2 张）", "第 1 张笔记", "第 2 张笔记")
    }

    @Test
    fun publishSchedulesTheSetAndOpensTheTasks() {
        openNewSet("粘贴文本", "批量导入")
        field().performTextInput("pear, 梨\npeach, 桃")
        tap("生成卡片 → 进入编辑")
        compose.waitForText("编辑卡片集")
        tap("下一步")
        compose.waitForText("保存并推送给小禾")
        // Picks the 20-a-day option before saving. The task view then shows the set with 0 of its
        // 2 cards done.
        tap("每日 20 张")
        tap("保存并推送给小禾")
        compose.waitForText("已保存并加入任务列表 · 今晚 21:00 同步")
        compose.waitForText("批量导入卡片集")
        compose.waitForText("每日 20 张 · 0 / 2 张")
    }

    companion object {
        /**
         * Shared by every instance in the JVM, so each new test signs in a parent not used earlier
         * in the run.
         */
        private var parents = 0
    }
}
