// Stand-in for the app's backend: every MozhiApi endpoint the app calls (base AppConfig.baseURL),
// served on 127.0.0.1 by OkHttp's MockWebServer from in-memory state. Compiled with the tests only;
// not part of the app.
package ai.meltenix.parent.stubs

import ai.meltenix.parent.data.model.*
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream
import javax.imageio.ImageIO
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper

/**
 * The backend stand-in. `BackendStub.start()` starts it; point the app at [url] (system property
 * `mozhi.baseUrl`). send-code keeps the code it "texts" in [smsCodes]; config answers [guestLogin];
 * app-release offers [release] (null: no update). The reader stand-in reports through
 * [deviceSeen], [queue], [report], [pendingQuizzes] and [answerQuiz].
 */
class BackendStub private constructor() : Dispatcher() {
    val server = MockWebServer()
    val url: String get() = server.url("/").toString()
    val smsCodes = mutableMapOf<String, String>()
    @Volatile var guestLogin = false
    @Volatile var release: Release? = null

    /** An app release; its APK is served under files/ with its sha256, or with [storeUrl] it is offered by store link. */
    class Release(
        val versionName: String,
        val versionCode: Int,
        val apk: ByteArray,
        val forceUpdate: Boolean = false,
        val changelog: String? = null,
        val storeUrl: String? = null,
    )

    private class Fail(val status: Int, val code: String, message: String) : Exception(message)
    private class Acct(var user: User, var familyId: String)
    private class Kid(var child: Child, val familyId: String, var praisedOn: LocalDate? = null)
    private class Dev(var device: Device, var familyId: String? = null, var locked: Boolean = false)
    private class CardSet(
        var set: CardSetSummary, var cards: List<Card>, val familyId: String?, val segment: String?, var tags: List<String>,
    )
    private class Task(var task: StudyTask, val learned: MutableSet<String> = mutableSetOf())
    private class Quizz(var quiz: Quiz, var items: List<QuizItem>, val cards: List<Card>)
    private class Answer(val childId: String, val day: LocalDate, val card: Card, val correct: Boolean)
    private class Part(val name: String?, val filename: String?, val bytes: ByteArray)

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true; explicitNulls = false }
    private var seq = 0
    private val tokens = mutableMapOf<String, String>()
    private val accts = mutableMapOf<String, Acct>()
    private val families = mutableMapOf<String, Pair<Family, String>>() // family to its owner's id
    private val invites = mutableMapOf<String, Pair<String, Instant>>()
    private val kids = linkedMapOf<String, Kid>()
    private val devs = linkedMapOf<String, Dev>() // by device code
    private val sets = linkedMapOf<String, CardSet>()
    private val tasks = linkedMapOf<String, Task>()
    private val rewards = linkedMapOf<String, Pair<Reward, String>>() // reward to its family's id
    private val quizzes = linkedMapOf<String, Quizz>()
    private val answers = mutableListOf<Answer>()
    private val minutes = mutableMapOf<Pair<String, LocalDate>, Int>()
    private val pushed = mutableMapOf<String, MutableSet<String>>()
    private val files = mutableMapOf<String, Pair<String, ByteArray>>()

    init {
        val seed = json.parseToJsonElement(javaClass.getResource("/library-seed.json")!!.readText()).jsonArray
        for (e in seed) {
            val o = e as JsonObject
            val s = json.decodeFromJsonElement<CardSetSummary>(o)
            val cards = json.decodeFromJsonElement<List<Card>>(o["cards"]!!).mapIndexed { i, c -> c.copy(id = "${s.id}-${i + 1}", ord = i + 1) }
            sets[s.id] = CardSet(s, cards, null, o["segment"]?.jsonPrimitive?.content, o["tags"]!!.jsonArray.map { it.jsonPrimitive.content })
            // Seeded formula images and recordings are served under files/.
            for (c in cards) {
                c.formulaUrl?.let { files[it.removePrefix("files/")] = "application/octet-stream" to epd(48, 32) }
                c.audioUrl?.let { files[it.removePrefix("files/")] = "audio/wav" to wav() }
            }
        }
    }

    /** A formula image in the reader's .epd format (see EpdDecoder): a right triangle. */
    private fun epd(w: Int, h: Int): ByteArray {
        val row = (w + 7) / 8
        val b = ByteArray(8 + row * h).also { it[0] = 'E'.code.toByte(); it[1] = 'P'.code.toByte(); it[4] = w.toByte(); it[6] = h.toByte() }
        fun dot(x: Int, y: Int) { val i = 8 + y * row + x / 8; b[i] = (b[i].toInt() or (0x80 shr (x % 8))).toByte() }
        for (y in 0 until h) { dot(0, y); dot(y * (w - 1) / (h - 1), y) }
        for (x in 0 until w) dot(x, h - 1)
        return b
    }

    /** A quarter second of silence as an 8 kHz 16-bit mono WAV. */
    private fun wav(): ByteArray = ByteArrayOutputStream().also {
        AudioSystem.write(AudioInputStream(ByteArrayInputStream(ByteArray(4000)), AudioFormat(8000f, 16, 1, true, false), 2000), AudioFileFormat.Type.WAVE, it)
    }.toByteArray()

    private fun id(prefix: String) = "$prefix-${++seq}"
    private fun iso(t: Instant): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(t.truncatedTo(ChronoUnit.SECONDS).atZone(ZoneId.systemDefault()))
    private fun tonight(): String = iso(LocalDate.now().atTime(21, 0).atZone(ZoneId.systemDefault()).toInstant())
    private fun fileUrl(name: String) = server.url("/files/$name").toString()

    @Synchronized override fun dispatch(request: RecordedRequest): MockResponse {
        val segs = request.requestUrl!!.pathSegments
        return try {
            if (segs.size == 2 && segs[0] == "files") {
                val (type, bytes) = files[segs[1]] ?: release?.takeIf { segs[1] == apkName(it) }?.let { "application/vnd.android.package-archive" to it.apk }
                    ?: throw Fail(404, "NOT_FOUND", "文件不存在")
                return MockResponse().setHeader("Content-Type", type).setBody(okio.Buffer().write(bytes))
                    // An APK comes at a phone's pace, so its download takes a while.
                    .apply { if (type.endsWith("archive")) throttleBody(128 * 1024, 250, TimeUnit.MILLISECONDS) }
            }
            if (segs.size < 3 || segs[0] != "app" || segs[1] != "v1") throw Fail(404, "NOT_FOUND", "接口不存在")
            val p = segs.drop(2)
            val ids = mutableListOf<String>()
            val shape = p.mapIndexed { i, s -> if (i > 0 && p[i - 1] in ID_AFTER && s !in WORDS) "{}".also { ids += s } else s }
            MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(handle("${request.method} ${shape.joinToString("/")}", ids, request))
        } catch (e: Exception) {
            val f = e as? Fail ?: if (e is IllegalArgumentException) Fail(400, "BAD_REQUEST", "请求格式不正确") else Fail(500, "INTERNAL", "服务器开小差了，请稍后重试")
            MockResponse().setResponseCode(f.status).setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(buildJsonObject { putJsonObject("error") { put("code", f.code); put("message", f.message) } }.toString())
        }
    }

    private inline fun <reified T> RecordedRequest.read(): T = json.decodeFromString(body.readUtf8())
    private inline fun <reified T> out(v: T): String = json.encodeToString(v)

    private fun handle(key: String, ids: List<String>, r: RecordedRequest): String {
        val q = r.requestUrl!!
        when (key) {
            "GET config" -> return out(ConfigResponse(guestLogin))
            "GET app-release" -> return out(appRelease(q))
            "POST auth/send-code" -> {
                val phone = r.read<SendCodeRequest>().phone
                if (!phone.matches(Regex("1\\d{10}"))) throw Fail(400, "INVALID_PHONE", "手机号格式不正确")
                smsCodes[phone] = (100000..999999).random().toString()
                return out(SendCodeResponse())
            }
            "POST auth/login" -> {
                val body = r.read<LoginRequest>()
                if (smsCodes[body.phone] == null || smsCodes[body.phone] != body.code) throw Fail(400, "INVALID_CODE", "验证码错误或已过期")
                smsCodes.remove(body.phone)
                val found = accts.values.firstOrNull { it.user.phone == body.phone }
                val a = found ?: newAcct(body.phone)
                return out(LoginResponse(token(a), isNew = found == null || kids.values.none { it.familyId == a.familyId }))
            }
            "POST auth/guest" -> {
                if (!guestLogin) throw Fail(403, "GUEST_DISABLED", "暂不支持游客登录，请用手机号登录")
                return out(LoginResponse(token(newAcct(null)), isNew = true))
            }
        }
        val a = caller(r)
        val fam = a.familyId
        return when (key) {
            "GET me" -> out(MeResponse(a.user, families[fam]!!.first, kidsOf(fam).map { it.child }, devs.values.filter { it.familyId == fam }.map(::view)))
            "PATCH me" -> {
                a.user = a.user.copy(name = r.read<PatchMeRequest>().name.trim().ifEmpty { throw Fail(400, "BAD_REQUEST", "昵称不能为空") })
                out(UserResponse(a.user))
            }
            "GET me/export" -> {
                val name = "export-${a.user.id}-${++seq}.json"
                val data = MeResponse(a.user, families[fam]!!.first, kidsOf(fam).map { it.child }, devs.values.filter { it.familyId == fam }.map(::view))
                files[name] = "application/json" to out(data).toByteArray()
                out(ExportResponse(fileUrl(name)))
            }
            "DELETE me" -> {
                accts.remove(a.user.id)
                if (accts.values.none { it.familyId == fam }) kidsOf(fam).forEach { removeKid(it.child.id) }
                out(OkResponse(true))
            }
            "GET children" -> out(ChildrenResponse(kidsOf(fam).map { it.child }))
            "POST children" -> {
                val b = r.read<CreateChildRequest>()
                if (b.name.isBlank()) throw Fail(400, "BAD_REQUEST", "请填写孩子的名字")
                val c = Child(id("child"), b.name.trim(), b.avatar, b.grade, b.age, b.textbook, b.focus)
                kids[c.id] = Kid(c, fam)
                out(ChildResponse(c))
            }
            "PATCH children/{}" -> {
                val k = kid(ids[0], fam)
                val b = r.read<PatchChildRequest>()
                val c = k.child
                k.child = c.copy(name = b.name ?: c.name, avatar = b.avatar ?: c.avatar, grade = b.grade ?: c.grade, age = b.age ?: c.age,
                    textbook = b.textbook ?: c.textbook, focus = b.focus ?: c.focus)
                out(ChildResponse(k.child))
            }
            "DELETE children/{}" -> { removeKid(kid(ids[0], fam).child.id); out(OkResponse(true)) }
            "GET children/{}/today" -> out(today(kid(ids[0], fam)))
            "POST children/{}/interactions" -> {
                val k = kid(ids[0], fam)
                val b = r.read<InteractionRequest>()
                if (b.type == "praise") k.praisedOn = LocalDate.now()
                k.child = k.child.copy(points = k.child.points + (b.points ?: 0))
                out(InteractionResponse(true, k.child.points))
            }
            "GET children/{}/tasks" -> {
                val cid = kid(ids[0], fam).child.id
                val list = tasks.values.filter { it.task.childId == cid }.map(::view)
                out(TasksResponse(list, list.count { it.status == "running" }))
            }
            "POST children/{}/tasks" -> {
                val k = kid(ids[0], fam)
                val b = r.read<CreateTaskRequest>()
                val s = sets[b.setId]?.takeIf { visible(it, fam) } ?: throw Fail(404, "NOT_FOUND", "内容不存在")
                val t = StudyTask(id("task"), k.child.id, s.set.id, s.set.title, b.scheduleType, b.dailyCount, b.weekday,
                    scheduleLabel = label(b.scheduleType, b.dailyCount, b.weekday), total = s.cards.size, status = "running",
                    synced = false, nextSyncAt = tonight(), createdAt = iso(Instant.now()))
                tasks[t.id] = Task(t)
                out(TaskResponse(view(tasks[t.id]!!)))
            }
            "PATCH tasks/{}" -> {
                val t = task(ids[0], fam)
                val b = r.read<PatchTaskRequest>()
                val o = t.task
                val daily = b.dailyCount ?: o.dailyCount
                val weekday = b.weekday ?: o.weekday
                t.task = o.copy(status = b.status ?: o.status, dailyCount = daily, weekday = weekday,
                    scheduleLabel = label(o.scheduleType, daily, weekday), synced = false, nextSyncAt = tonight())
                out(TaskResponse(view(t)))
            }
            "DELETE tasks/{}" -> { tasks.remove(task(ids[0], fam).task.id); out(OkResponse(true)) }
            "POST tasks/{}/restart" -> {
                val t = task(ids[0], fam)
                t.learned.clear()
                t.task = t.task.copy(status = "running", synced = false, nextSyncAt = tonight())
                out(TaskResponse(view(t)))
            }
            "GET library" -> out(library(fam, q))
            "GET sets/{}" -> {
                val s = sets[ids[0]]?.takeIf { visible(it, fam) } ?: throw Fail(404, "NOT_FOUND", "内容不存在")
                out(SetDetailResponse(summary(s, q.queryParameter("childId")?.let { kids[it] }?.takeIf { it.familyId == fam }), s.cards))
            }
            "POST sets" -> {
                val s = CardSet(CardSetSummary(id("set"), ""), emptyList(), fam, null, emptyList())
                sets[s.set.id] = s
                fill(s, r.read())
                out(SetMutationResponse(summary(s, null), s.cards))
            }
            "PUT sets/{}" -> {
                val s = ownSet(ids[0], fam, "官方内容不可修改")
                fill(s, r.read())
                out(SetMutationResponse(summary(s, null), s.cards))
            }
            "DELETE sets/{}" -> {
                val s = ownSet(ids[0], fam, "官方内容不可删除")
                sets.remove(s.set.id)
                tasks.values.removeIf { it.task.setId == s.set.id }
                out(OkResponse(true))
            }
            "GET children/{}/quizzes" -> {
                val cid = kid(ids[0], fam).child.id
                out(QuizzesResponse(quizzes.values.filter { it.quiz.childId == cid }.map { it.quiz }.reversed()))
            }
            "POST children/{}/quizzes" -> out(QuizResponse(createQuiz(kid(ids[0], fam), r.read<CreateQuizRequest>().count)))
            "GET quizzes/{}" -> {
                val z = quizzes[ids[0]]?.takeIf { kids[it.quiz.childId]?.familyId == fam } ?: throw Fail(404, "NOT_FOUND", "抽测不存在")
                out(QuizDetailResponse(z.quiz, z.items))
            }
            "GET children/{}/report" -> out(report(kid(ids[0], fam).child.id, q.queryParameter("period") ?: "week"))
            "POST children/{}/report/export" -> {
                val k = kid(ids[0], fam)
                val period = q.queryParameter("period") ?: "week"
                val rep = report(k.child.id, period)
                val name = "report-${k.child.id}-$period-${++seq}.html"
                val rows = rep.curve.joinToString("") { "<tr><td>${it.date}</td><td>${it.minutes}</td><td>${it.cards}</td><td>${(it.correctRate * 100).toInt()}%</td></tr>" }
                files[name] = "text/html; charset=utf-8" to ("<html><meta charset=\"utf-8\"><h1>${k.child.name} · 学习报告（${if (period == "month") "本月" else "本周"}）</h1>" +
                    "<p>日均 ${rep.avgMinutes} 分钟 · 掌握率 ${(rep.masteryRate * 100).toInt()}% · 错题 ${rep.wrongTotal} 张</p>" +
                    "<table><tr><th>日期</th><th>分钟</th><th>卡片</th><th>正确率</th></tr>$rows</table></html>").toByteArray()
                out(ExportResponse(fileUrl(name)))
            }
            "GET children/{}/wrong-cards" -> wrongItems(kid(ids[0], fam).child.id).let { out(WrongCardsResponse(it.size, it)) }
            "POST children/{}/wrong-cards/push" -> {
                val cid = kid(ids[0], fam).child.id
                val items = wrongItems(cid)
                pushed.getOrPut(cid) { linkedSetOf() } += items.map { it.cardId }
                out(PushWrongCardsResponse(true, items.size))
            }
            "GET devices" -> out(DevicesResponse(devs.values.filter { it.familyId == fam }.map(::view)))
            "GET devices/lookup" -> out(LookupResponse(view(reachable(q.queryParameter("deviceCode").orEmpty(), fam))))
            "POST devices/bind" -> {
                val b = r.read<BindDeviceRequest>()
                val d = reachable(b.deviceCode, fam)
                val k = kid(b.childId, fam)
                d.familyId = fam
                d.device = d.device.copy(bound = true, childId = k.child.id,
                    screenTime = d.device.screenTime ?: ScreenTime(60, null, 20, true, "21:00", "06:30", false, 10))
                out(DeviceResponse(view(d)))
            }
            "POST devices/{}/lock" -> { val d = device(ids[0], fam); d.locked = r.read<LockRequest>().locked; out(DeviceResponse(view(d))) }
            "PUT devices/{}/screen-time" -> {
                val d = device(ids[0], fam)
                val b = r.read<ScreenTimeRequest>()
                d.device = d.device.copy(screenTime = ScreenTime(b.dailyLimitMin, null, b.restIntervalMin, b.nightEnabled, b.nightStart, b.nightEnd, b.bonusEnabled, b.bonusMin))
                out(DeviceResponse(view(d)))
            }
            "DELETE devices/{}" -> {
                val d = device(ids[0], fam)
                d.familyId = null
                d.device = d.device.copy(bound = false, childId = null, screenTime = null)
                out(OkResponse(true))
            }
            "POST family/invite" -> {
                val code = (1..6).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("")
                val expires = Instant.now().plus(24, ChronoUnit.HOURS)
                invites[code] = fam to expires
                out(InviteResponse(code, iso(expires)))
            }
            "POST family/join" -> {
                val (target, expires) = invites[r.read<JoinFamilyRequest>().inviteCode.trim().uppercase()]?.takeIf { it.second.isAfter(Instant.now()) }
                    ?: throw Fail(400, "INVALID_INVITE", "邀请码无效或已过期")
                if (target == fam) throw Fail(400, "ALREADY_MEMBER", "你已在这个家庭中")
                a.familyId = target
                out(JoinFamilyResponse(families[target]!!.first))
            }
            "GET family" -> out(FamilyResponse(
                families[fam]!!.first,
                accts.values.filter { it.familyId == fam }.map { FamilyMember(it.user.id, it.user.name ?: it.user.phone?.let { p -> "家长 ${p.takeLast(4)}" } ?: "游客",
                    if (families[fam]!!.second == it.user.id) "owner" else "member", it === a) },
                kidsOf(fam).map { k -> FamilyChildBrief(k.child.id, k.child.name, k.child.age, devs.values.any { it.device.childId == k.child.id && it.device.online }) },
            ))
            "GET family/rewards" -> out(RewardsResponse(rewards.values.filter { it.second == fam }.map { it.first }))
            "POST family/rewards" -> {
                val b = r.read<CreateRewardRequest>()
                if (b.title.isBlank() || b.costPoints <= 0) throw Fail(400, "BAD_REQUEST", "请填写奖励名称和所需积分")
                val rw = Reward(id("reward"), b.title.trim(), b.costPoints)
                rewards[rw.id] = rw to fam
                out(RewardResponse(rw))
            }
            "DELETE family/rewards/{}" -> { rewards.remove(reward(ids[0], fam).id); out(OkResponse(true)) }
            "POST family/rewards/{}/redeem" -> {
                val rw = reward(ids[0], fam)
                val k = kid(r.read<RedeemRewardRequest>().childId, fam)
                if (k.child.points < rw.costPoints) throw Fail(400, "POINTS_NOT_ENOUGH", "积分不足，还差 ${rw.costPoints - k.child.points} 分")
                k.child = k.child.copy(points = k.child.points - rw.costPoints)
                rewards[rw.id] = rw.copy(redeemedCount = rw.redeemedCount + 1) to fam
                out(RedeemRewardResponse(true, k.child.points))
            }
            "POST ai/complete-card" -> out(completeCard(r.read<CompleteCardRequest>().front.trim()))
            "POST ai/magic-video" -> out(magicVideo(r.read<MagicVideoRequest>().url))
            "POST ai/magic-notes" -> out(magicNotes(parts(r).filter { it.name == "image" }))
            "POST ai/magic-pdf" -> out(magicText(parts(r).firstOrNull { it.name == "pdf" } ?: throw Fail(400, "BAD_REQUEST", "请上传 PDF 文件"), pdf = true))
            "POST ai/magic-doc" -> out(magicText(parts(r).firstOrNull { it.name == "file" } ?: throw Fail(400, "BAD_REQUEST", "请上传文档"), pdf = false))
            else -> throw Fail(404, "NOT_FOUND", "接口不存在")
        }
    }

    // ---- accounts and lookups ----

    private fun newAcct(phone: String?): Acct {
        val user = User(id("user"), phone = phone)
        val family = Family(id("family"), if (phone == null) "游客的家庭" else "家庭 ${phone.takeLast(4)}")
        families[family.id] = family to user.id
        return Acct(user, family.id).also { accts[user.id] = it }
    }

    private fun token(a: Acct) = "tok-${UUID.randomUUID()}".also { tokens[it] = a.user.id }

    private fun caller(r: RecordedRequest): Acct {
        val userId = r.getHeader("Authorization")?.removePrefix("Bearer ")?.let { tokens[it] } ?: throw Fail(401, "UNAUTHORIZED", "登录已失效，请重新登录")
        return accts[userId] ?: throw Fail(404, "NOT_FOUND", "用户不存在")
    }

    private fun kidsOf(fam: String) = kids.values.filter { it.familyId == fam }
    private fun kid(id: String, fam: String) = kids[id]?.takeIf { it.familyId == fam } ?: throw Fail(404, "NOT_FOUND", "孩子档案不存在")
    private fun task(id: String, fam: String) = tasks[id]?.takeIf { kids[it.task.childId]?.familyId == fam } ?: throw Fail(404, "NOT_FOUND", "任务不存在")
    private fun reward(id: String, fam: String) = rewards[id]?.takeIf { it.second == fam }?.first ?: throw Fail(404, "NOT_FOUND", "奖励不存在")
    private fun device(id: String, fam: String) = devs.values.firstOrNull { it.device.id == id && it.familyId == fam } ?: throw Fail(404, "NOT_FOUND", "设备不存在")
    private fun visible(s: CardSet, fam: String) = s.familyId == null || s.familyId == fam || s.set.visibility == "public"
    private fun ownSet(id: String, fam: String, official: String): CardSet {
        val s = sets[id]?.takeIf { visible(it, fam) } ?: throw Fail(404, "NOT_FOUND", "内容不存在")
        return s.takeIf { it.familyId == fam } ?: throw Fail(403, "FORBIDDEN", if (s.familyId == null) official else "只能修改自己家庭的内容")
    }

    /** A device the caller may look up or bind: known (it has been online) and not in another family. */
    private fun reachable(code: String, fam: String): Dev {
        val d = devs[code.trim().uppercase()] ?: throw Fail(404, "NOT_FOUND", "没有找到这台设备，请确认设备已联网")
        if (d.familyId != null && d.familyId != fam) throw Fail(409, "DEVICE_BOUND", "这台设备已绑定到其他家庭")
        return d
    }

    private fun removeKid(id: String) {
        kids.remove(id)
        tasks.values.removeIf { it.task.childId == id }
        devs.values.filter { it.device.childId == id }.forEach { it.familyId = null; it.device = it.device.copy(bound = false, childId = null, screenTime = null) }
    }

    private fun view(d: Dev): Device = d.device.copy(screenTime = d.device.screenTime?.copy(usedTodayMin = d.device.childId?.let { minutes[it to LocalDate.now()] } ?: 0))
    private fun view(t: Task): StudyTask = t.task.copy(done = t.learned.size)
    private fun label(type: String?, daily: Int?, weekday: Int?) = when {
        type == "weekly" && weekday != null -> "每周${"一二三四五六日"[(weekday + 6) % 7]}"
        else -> "每日 ${daily ?: 10} 张"
    }

    // ---- library ----

    private fun summary(s: CardSet, k: Kid?) = s.set.copy(
        cardCount = s.cards.size,
        schedule = k?.let { tasks.values.firstOrNull { t -> t.task.childId == it.child.id && t.task.setId == s.set.id } }?.let(::view),
    )

    private fun fill(s: CardSet, b: CreateSetRequest) {
        if (b.title.isBlank()) throw Fail(400, "BAD_REQUEST", "请填写标题")
        s.set = s.set.copy(title = b.title.trim(), subject = b.subject, grade = b.grade, source = b.source, visibility = b.visibility)
        s.tags = b.tags
        s.cards = b.cards.mapIndexed { i, c -> Card("${s.set.id}-${i + 1}", c.front, c.back, c.phonetic, c.example, c.mixHint, ord = i + 1) }
    }

    private fun library(fam: String, q: HttpUrl): LibraryResponse {
        fun p(n: String) = q.queryParameter(n)?.takeIf { it.isNotBlank() }
        val k = p("childId")?.let { kids[it] }?.takeIf { it.familyId == fam }
        val scope = p("scope") ?: "all"
        var list = sets.values.filter { if (scope == "mine") it.familyId == fam else visible(it, fam) }
        if (scope == "recommend") {
            // Official sets of the child's school stage or focus subjects, best match first.
            val c = k?.child
            val stage = c?.grade?.let { if (it <= 6) "primary" else if (it <= 9) "junior" else "senior" }
            val subjects = c?.focus.orEmpty().map { FOCUS[it] ?: it }
            fun score(s: CardSet) = (if (s.set.subject in subjects) 2 else 0) + (if (s.set.stage == stage) 2 else 0) + (if (s.set.grade == c?.grade) 1 else 0)
            list = list.filter { it.familyId == null && (c == null || score(it) > 0) }.sortedByDescending(::score)
        }
        p("segment")?.let { v -> list = list.filter { it.segment == v } }
        p("stage")?.takeIf { it != "general" }?.let { v -> list = list.filter { it.set.stage == v } }
        p("subject")?.let { v -> list = list.filter { it.set.subject == v } }
        p("tag")?.let { v -> list = list.filter { v in it.tags } }
        p("grade")?.toIntOrNull()?.let { v -> list = list.filter { it.set.grade == v } }
        p("q")?.let { v ->
            list = list.filter { s -> (listOf(s.set.title, s.set.description.orEmpty()) + s.cards.flatMap { listOf(it.front, it.back.orEmpty()) }).any { it.contains(v, true) } }
        }
        list = when (p("sort")) {
            "hot" -> list.sortedByDescending { it.set.learnersCount }
            "rating" -> list.sortedByDescending { it.set.rating ?: 0.0 }
            "new" -> list.reversed()
            else -> list
        }
        val page = list.drop(p("offset")?.toIntOrNull() ?: 0).let { l -> p("limit")?.toIntOrNull()?.let { l.take(it) } ?: l }
        return LibraryResponse(page.map { summary(it, k) }, list.size)
    }

    // ---- study data: what the reader reported ----

    private fun rate(a: List<Answer>) = if (a.isEmpty()) 0.0 else a.count { it.correct }.toDouble() / a.size

    private fun today(k: Kid): TodayResponse {
        val d = LocalDate.now()
        val id = k.child.id
        val todays = answers.filter { it.childId == id && it.day == d }
        val wrongCounts = answers.filter { it.childId == id && !it.correct }.groupingBy { it.card.id }.eachCount()
        var streak = 0
        var day = if (minutes[id to d] != null) d else d.minusDays(1)
        while (minutes[id to day] != null) { streak++; day = day.minusDays(1) }
        val dev = devs.values.firstOrNull { it.device.childId == id }?.device
        return TodayResponse(
            date = d.toString(),
            learned = todays.distinctBy { it.card.id }.size,
            total = tasks.values.filter { it.task.childId == id && it.task.status == "running" }.sumOf { it.task.dailyCount ?: 10 },
            correctRate = rate(todays),
            minutes = minutes[id to d] ?: 0,
            streakDays = streak,
            wrongCards = todays.filter { !it.correct }.map { it.card }.distinctBy { it.id }
                .map { TodayWrongCard(it.id, it.front, it.mixHint, wrongCounts[it.id] ?: 0) },
            wrongTotal = wrongItems(id).size,
            device = TodayDevice(dev != null, dev?.online == true, dev?.battery, tonight()),
            praiseSentToday = k.praisedOn == d,
        )
    }

    private fun report(id: String, period: String): ReportResponse {
        val n = if (period == "month") 30 else 7
        val days = (n - 1 downTo 0).map { LocalDate.now().minusDays(it.toLong()) }
        val inPeriod = answers.filter { it.childId == id && !it.day.isBefore(days.first()) }
        val curve = days.map { d ->
            val a = inPeriod.filter { it.day == d }
            CurvePoint(d.toString(), minutes[id to d] ?: 0, a.distinctBy { it.card.id }.size, rate(a))
        }
        val total = curve.sumOf { it.minutes }
        val before = (1..n).sumOf { minutes[id to days.first().minusDays(it.toLong())] ?: 0 }
        val byCard = inPeriod.groupBy { it.card.id!! }
        return ReportResponse(
            period = period,
            curve = curve,
            avgMinutes = total / n,
            minutesDeltaPct = if (before > 0) (total - before).toDouble() / before else 0.0,
            masteryRate = if (byCard.isEmpty()) 0.0 else byCard.values.count { it.last().correct }.toDouble() / byCard.size,
            heatmap = byCard.map { (cardId, a) -> HeatmapCell(cardId, a.first().card.front, a.count { it.correct }.coerceAtMost(3)) },
            wrongTotal = byCard.values.count { a -> a.any { !it.correct } },
        )
    }

    /** Cards whose latest answer was wrong, most often missed first. */
    private fun wrongItems(id: String): List<WrongCardItem> {
        val weekAgo = LocalDate.now().minusDays(6)
        return answers.filter { it.childId == id }.groupBy { it.card.id!! }.filterValues { !it.last().correct }.map { (cardId, a) ->
            val wrong = a.filter { !it.correct }
            val c = a.last().card
            WrongCardItem(cardId, c.front, c.back, c.phonetic, wrong.size, c.mixHint, !wrong.first().day.isBefore(weekAgo), wrong.size >= 3)
        }.sortedByDescending { it.wrongCount }
    }

    private fun createQuiz(k: Kid, count: Int): Quiz {
        val cid = k.child.id
        val studied = answers.filter { it.childId == cid }.map { it.card }.reversed()
        val assigned = tasks.values.filter { it.task.childId == cid }.flatMap { sets[it.task.setId]?.cards.orEmpty() }
        val pool = (studied + assigned).filter { it.back != null }.distinctBy { it.id }
        if (pool.isEmpty()) throw Fail(400, "NO_CARDS", "还没有可抽测的卡片，先给孩子推送学习内容吧")
        val picked = pool.take(count.coerceAtLeast(1))
        val items = picked.map { c ->
            val options = (pool.mapNotNull { it.back }.filter { it != c.back }.distinct().shuffled().take(3) + c.back!!).shuffled()
            QuizItem(c.front, options, options.indexOf(c.back))
        }
        val quiz = Quiz(id("quiz"), cid, "第 ${quizzes.values.count { it.quiz.childId == cid } + 1} 次抽测", items.size, "pending", null, iso(Instant.now()))
        quizzes[quiz.id] = Quizz(quiz, items, picked)
        return quiz
    }

    // ---- called by the reader stand-in ----

    /** The reader says it is there (online or not) with its current battery and so on. */
    @Synchronized fun deviceSeen(d: Device) {
        val known = devs[d.deviceCode]
        if (known == null) devs[d.deviceCode] = Dev(d.copy(id = id("device"), bound = false, childId = null))
        else known.device = known.device.copy(model = d.model, battery = d.battery, firmware = d.firmware, screen = d.screen, online = d.online)
    }

    @Synchronized fun locked(deviceCode: String) = devs[deviceCode]?.locked == true

    /** Makes the parent with [phone] a member: [tier] (e.g. "family") until [expiresAt] (ISO-8601). */
    @Synchronized fun member(phone: String, tier: String, expiresAt: String) {
        accts.values.first { it.user.phone == phone }.let { it.user = it.user.copy(memberTier = tier, memberExpiresAt = expiresAt) }
    }

    /** The cards the reader studies next: pushed wrong cards first, then new cards of its child's running tasks. */
    @Synchronized fun queue(deviceCode: String): List<Card> {
        val childId = devs[deviceCode]?.device?.childId ?: return emptyList()
        val all = sets.values.flatMap { it.cards }.associateBy { it.id }
        val fresh = tasks.values.filter { it.task.childId == childId && it.task.status == "running" }.flatMap { t ->
            sets[t.task.setId]?.cards.orEmpty().filter { it.id !in t.learned }.take(t.task.dailyCount ?: 10)
        }
        return (pushed[childId].orEmpty().mapNotNull { all[it] } + fresh).distinctBy { it.id }
    }

    /** A study session on the reader: minutes spent and each card answered right or wrong; it also syncs the tasks. */
    @Synchronized fun report(deviceCode: String, day: LocalDate, spent: Int, results: List<Pair<Card, Boolean>>) {
        val childId = devs[deviceCode]?.device?.childId ?: error("reader $deviceCode is not bound to a child")
        minutes[childId to day] = (minutes[childId to day] ?: 0) + spent
        for ((card, correct) in results) {
            answers += Answer(childId, day, card, correct)
            pushed[childId]?.remove(card.id)
        }
        for (t in tasks.values.filter { it.task.childId == childId }) {
            val cards = sets[t.task.setId]?.cards.orEmpty()
            t.learned += results.map { it.first.id!! }.filter { id -> cards.any { it.id == id } }
            val done = t.task.status == "running" && t.learned.size >= cards.size
            t.task = t.task.copy(synced = true, status = if (done) "done" else t.task.status)
        }
    }

    /** Quizzes waiting for the reader's child: id to items. */
    @Synchronized fun pendingQuizzes(deviceCode: String): List<Pair<String, List<QuizItem>>> {
        val childId = devs[deviceCode]?.device?.childId ?: return emptyList()
        return quizzes.values.filter { it.quiz.childId == childId && it.quiz.status == "pending" }.map { it.quiz.id to it.items }
    }

    /** The child's choices (option index per item) for a quiz; they count as answers on those cards too. */
    @Synchronized fun answerQuiz(quizId: String, chosen: List<Int>) {
        val z = quizzes[quizId]!!
        z.items = z.items.mapIndexed { i, it -> it.copy(chosenIdx = chosen[i], correct = chosen[i] == it.answerIdx) }
        z.quiz = z.quiz.copy(status = "done", correct = z.items.count { it.correct == true })
        z.items.forEachIndexed { i, it -> answers += Answer(z.quiz.childId!!, LocalDate.now(), z.cards[i], it.correct == true) }
    }

    // ---- AI stand-ins: each answer is built from the request ----

    private fun appRelease(q: HttpUrl): AppReleaseResponse {
        val r = release?.takeIf { it.versionCode > (q.queryParameter("versionCode")?.toIntOrNull() ?: 0) } ?: return AppReleaseResponse()
        if (r.storeUrl != null) return AppReleaseResponse(true, r.forceUpdate, r.versionName, r.changelog, "store", storeUrl = r.storeUrl)
        val sha = MessageDigest.getInstance("SHA-256").digest(r.apk).joinToString("") { "%02x".format(it) }
        return AppReleaseResponse(true, r.forceUpdate, r.versionName, r.changelog, "apk", fileUrl(apkName(r)), r.apk.size.toLong(), sha)
    }

    private fun apkName(r: Release) = "app-${r.versionName}.apk"

    private fun completeCard(front: String): CompleteCardResponse {
        if (front.isEmpty()) throw Fail(400, "BAD_REQUEST", "请先填写卡片正面")
        val known = sets.values.flatMap { it.cards }
        known.firstOrNull { it.front.equals(front, true) && it.back != null }?.let { return CompleteCardResponse(it.back, it.phonetic, it.example, it.mixHint) }
        val latin = front.all { it in 'a'..'z' || it in 'A'..'Z' || it == ' ' || it == '-' }
        val near = known.map { it.front }.filter { !it.equals(front, true) }.maxByOrNull { it.commonPrefixWith(front, true).length }
            ?.takeIf { it.commonPrefixWith(front, true).isNotEmpty() }
        return CompleteCardResponse(
            back = if (latin) "$front（${front.length} 个字母）" else "「$front」（${front.length} 字）",
            phonetic = if (latin) "/${front.lowercase()}/" else null,
            example = if (latin) "Can you spell \"$front\"? ${front.uppercase().toList().joinToString("-")}." else "用「$front」说一句话。",
            mixHint = near?.let { "$front vs $it（开头相同）" },
        )
    }

    private fun magicVideo(text: String): MagicNotesResponse {
        val vid = Regex("BV[0-9A-Za-z]{10}").find(text)?.value ?: Regex("b23\\.tv/([0-9A-Za-z]+)").find(text)?.groupValues?.get(1)
            ?: throw Fail(400, "INVALID_URL", "没有识别到视频链接，请粘贴 BV 号或分享链接")
        val title = Regex("【(.+?)】").find(text)?.groupValues?.get(1) ?: text.replace(Regex("https?://\\S+"), " ").replace(vid, " ").trim()
        val words = title.split(Regex("[\\s,，。、:：|/\\-_]+")).filter { it.isNotBlank() }.distinct()
        val items = words.ifEmpty { listOf(vid) }.map { MagicNoteItem(it, "出自视频 $vid", suggested = it.length > 1) }
        return MagicNotesResponse("从视频 $vid 识别出 ${items.size} 张卡片", items, title.ifEmpty { "视频笔记 $vid" })
    }

    private fun magicNotes(images: List<Part>): MagicNotesResponse {
        if (images.isEmpty()) throw Fail(400, "BAD_REQUEST", "请至少上传一张图片")
        val items = images.mapIndexed { i, p ->
            val size = runCatching { ImageIO.read(ByteArrayInputStream(p.bytes)) }.getOrNull()?.let { "${it.width}×${it.height}，" }.orEmpty()
            MagicNoteItem("第 ${i + 1} 张笔记", "$size${(p.bytes.size + 1023) / 1024} KB", figureKey = p.filename)
        }
        return MagicNotesResponse("识别了 ${images.size} 张图片，共 ${images.sumOf { it.bytes.size } / 1024} KB", items, "拍照笔记（${images.size} 张）")
    }

    /** A PDF (PDFBox), a .docx (its document.xml) or plain text; one card a line, "front：back" split. */
    private fun magicText(p: Part, pdf: Boolean): MagicNotesResponse {
        val b = p.bytes
        val text = when {
            pdf || b.size > 4 && String(b, 0, 4) == "%PDF" -> runCatching { Loader.loadPDF(b).use { PDFTextStripper().getText(it) } }
                .getOrElse { throw Fail(400, "UNREADABLE", "PDF 无法读取，请换一个文件") }
            b.size > 2 && String(b, 0, 2) == "PK" -> ZipInputStream(ByteArrayInputStream(b)).use { z ->
                generateSequence { z.nextEntry }.firstOrNull { it.name == "word/document.xml" } ?: throw Fail(400, "UNREADABLE", "文档无法读取，请换一个文件")
                z.readBytes().toString(Charsets.UTF_8).replace("</w:p>", "\n").replace(Regex("<[^>]+>"), "")
            }
            else -> b.toString(Charsets.UTF_8)
        }
        val items = text.lines().map { it.trim() }.filter { it.isNotEmpty() }.map { line ->
            val fb = line.split(Regex("\\s*(?:\\t|：|:|=| - | — )\\s*"), limit = 2)
            MagicNoteItem(fb[0], fb.getOrNull(1)?.ifBlank { null }, suggested = fb.size == 2)
        }.distinctBy { it.front }
        if (items.isEmpty()) throw Fail(400, "NO_TEXT", "文件里没有找到文字")
        val name = p.filename?.substringBeforeLast('.')?.ifBlank { null }
        return MagicNotesResponse("从${name?.let { "「$it」" } ?: "文件"}提取出 ${items.size} 张卡片", items, name)
    }

    private fun parts(r: RecordedRequest): List<Part> {
        val boundary = r.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary") ?: throw Fail(400, "BAD_REQUEST", "请上传文件")
        val out = mutableListOf<Part>()
        MultipartReader(r.body, boundary).use { m ->
            while (true) {
                val part = m.nextPart() ?: break
                val cd = part.headers["Content-Disposition"].orEmpty()
                fun field(k: String) = Regex("; $k=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
                out += Part(field("name"), field("filename"), part.body.readByteArray())
            }
        }
        return out
    }

    fun stop() = server.shutdown()

    companion object {
        private val ID_AFTER = setOf("children", "tasks", "sets", "quizzes", "devices", "rewards")
        private val WORDS = setOf("bind", "lookup")
        private val FOCUS = mapOf("english_words" to "english", "poetry" to "chinese", "classics" to "classics", "math" to "math")

        /** Starts the backend stand-in on 127.0.0.1 at a free port. */
        fun start(): BackendStub = BackendStub().apply {
            server.dispatcher = this
            server.start(InetAddress.getByName("127.0.0.1"), 0)
        }
    }
}
