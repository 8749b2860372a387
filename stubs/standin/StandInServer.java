/*
 * STAND-IN for the school's servers, for running and testing the app here, where the real ones
 * can't be reached; it is no part of the app. One JDK HttpServer answers every call the app makes
 * (AppUtils.getServer reads its address from the system property sophia.server) from the data in
 * stubs/standin/data.json:
 *  - school list (route service, JSON POST), layout info (form POST), school logos, image zips;
 *  - the school's web API under /SophiaWebAPI/: Login (user and password, or a TokenValidacao it
 *    issued) sets the ASP.NET_SessionId cookie every data call needs (401 without a live one),
 *    Logoff ends the token; notices, grades, occurrences, report card, events, calendar, schedule
 *    detail, financial sheet, bank slip and its PDF, files filters, files search and the files;
 *  - the FSF check (/API/usuario.php, XML) and chat support (/<serial>/chat/..., Bearer token).
 * School API and route errors are WCF faults {"ExceptionDetail":{..},"ExceptionType","Message",
 * "StackTrace"}; layout-info and chat errors are {"infoReturn":{"returnDescr","returnID"}}.
 * Dates in data.json are relative to today: "@d-3" is dd/MM/yyyy three days ago (text after it is
 * kept, e.g. "@d-3 10:15"), "@iso+1" yyyy-MM-dd, "@ms+10" /Date(<ms at noon><zone>)/.
 * Use: StandInServer s = StandInServer.start(0);
 *      System.setProperty("sophia.server", "http://127.0.0.1:" + s.port()); ... s.stop();
 * By hand: java -cp <test classes>:<gson jar> standin.StandInServer 8080
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.zip.*;

import javax.imageio.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
  static final Gson G = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
  static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy"), ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
      STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
  static final Locale PT = new Locale("pt", "BR");
  static final long IDLE_MS = 20 * 60 * 1000L; // an ASP.NET session ends after 20 idle minutes
  static final int PAGE = 10;                  // chat messages per page
  static final String JSON = "application/json; charset=utf-8";
  static final String[] IMAGES = {"logo_menu.png", "240", "64", "logo_sophia_login.png", "480", "160", "seta_esq.png", "48", "48",
      "seta_dir.png", "48", "48", "bt_padrao.png", "320", "96"};
  static final List<String> DATA_CALLS = List.of("avisos", "notas", "ocorrencias", "boletim", "calendario", "eventos", "listachamada",
      "fichafinanceira", "geraboleto", "disciplinasfiltro", "arquivos");

  /** A call that fails with this HTTP status and message. */
  static class Fault extends RuntimeException {
    final int status;
    Fault(int status, String message) { super(message); this.status = status; }
  }

  static class Session { String user, token; long last = System.currentTimeMillis(); }
  static class ChatUser { String serial, user, codigo, token; }
  static class Chat { String serial, user, aluno; int id, channel, status, staff; long changed; List<JsonObject> msgs = new ArrayList<>(); }

  private final HttpServer http;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
  private final JsonObject data;
  private final Map<String, JsonObject> schools = new LinkedHashMap<>(), users = new HashMap<>(), students = new HashMap<>();
  private final Map<String, String> tokens = new HashMap<>();       // TokenValidacao -> user
  private final Map<String, Session> sessions = new HashMap<>();    // ASP.NET_SessionId -> session
  private final Map<String, ChatUser> chatTokens = new HashMap<>(); // chat Bearer token -> chat user
  private final Map<String, byte[]> slips = new HashMap<>();        // slip PDF name -> PDF
  private final List<Chat> chats = new ArrayList<>();
  /** The parameters of the last call to each path, to show what the app sent. */
  public final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
  /** A path whose replies break off after their first byte, as a dropped connection does. */
  public volatile String cutOff;
  private final SecureRandom random = new SecureRandom();
  private int nextMessage = 1, nextChat = 1;

  private StandInServer(int port) throws IOException {
    data = fill(JsonParser.parseString(readData()), LocalDate.now()).getAsJsonObject();
    data.getAsJsonArray("schools").forEach(e -> schools.put(str(e, "NumeroSerie"), e.getAsJsonObject()));
    data.getAsJsonArray("users").forEach(e -> users.put(str(e, "usuario"), e.getAsJsonObject()));
    data.getAsJsonArray("students").forEach(e -> students.put(str(e, "CodigoInterno"), e.getAsJsonObject()));
    for (JsonObject s : schools.values())
      for (JsonElement e : arr(s, "chats")) {
        Chat c = new Chat();
        c.serial = str(s, "NumeroSerie"); c.user = str(e, "usuario"); c.aluno = str(e, "aluno");
        c.id = num(e, "id"); c.channel = num(e, "channel_id"); c.status = num(e, "status"); c.staff = num(e, "user_id");
        nextChat = Math.max(nextChat, c.id + 1);
        for (JsonElement m : arr(e.getAsJsonObject(), "msgs")) // [m(obile user) or s(taff), time, text]
          addMessage(c, m.getAsJsonArray().get(0).getAsString().equals("m"), m.getAsJsonArray().get(2).getAsString(), m.getAsJsonArray().get(1).getAsString(), 1);
        c.changed = millis(str(c.msgs.get(c.msgs.size() - 1), "created_at"));
        chats.add(c);
      }
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    http.createContext("/", this::handle);
    http.setExecutor(pool);
    http.start();
  }

  /** Starts the stand-in on the port given (0 = any free port), with the data file's state. */
  public static StandInServer start(int port) {
    try {
      return new StandInServer(port);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public int port() { return http.getAddress().getPort(); }

  public void stop() { http.stop(0); pool.shutdownNow(); }

  /** Ends every web session and chat token, as a long idle time would; TokenValidacao stay valid. */
  public synchronized void expireSessions() { sessions.clear(); chatTokens.clear(); }

  public static void main(String[] args) {
    StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    System.out.println("Stand-in servers at " + s.base() + " (run the app with -Dsophia.server=" + s.base() + ")");
  }

  // stubs/standin/data.json, found from the working folder or the class folder up
  private static String readData() throws IOException {
    List<Path> starts = new ArrayList<>(List.of(Paths.get("").toAbsolutePath()));
    try {
      starts.add(Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
    } catch (Exception ignored) {
    }
    for (Path p : starts)
      for (; p != null; p = p.getParent())
        if (Files.isRegularFile(p.resolve("stubs/standin/data.json"))) return Files.readString(p.resolve("stubs/standin/data.json"));
    throw new IOException("stubs/standin/data.json not found");
  }

  // Turns the data file's relative dates (see the top) into dates
  static JsonElement fill(JsonElement e, LocalDate today) {
    if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(en -> en.setValue(fill(en.getValue(), today)));
    else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++) e.getAsJsonArray().set(i, fill(e.getAsJsonArray().get(i), today));
    else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
      Matcher m = Pattern.compile("^@(d|iso|ms)([+-]\\d+)(.*)$").matcher(e.getAsString());
      if (!m.matches()) return e;
      LocalDate d = today.plusDays(Integer.parseInt(m.group(2)));
      if (m.group(1).equals("ms")) {
        ZonedDateTime z = d.atTime(12, 0).atZone(ZoneId.systemDefault());
        int off = z.getOffset().getTotalSeconds() / 60;
        return new JsonPrimitive(String.format("/Date(%d%s%02d%02d)/", z.toInstant().toEpochMilli(), off < 0 ? "-" : "+", Math.abs(off) / 60, Math.abs(off) % 60));
      }
      return new JsonPrimitive((m.group(1).equals("d") ? BR : ISO).format(d) + m.group(3));
    }
    return e;
  }

  static LocalDate fromMsDate(String s) {
    return Instant.ofEpochMilli(Long.parseLong(s.substring(s.indexOf('(') + 1, s.indexOf(')') - 5))).atZone(ZoneId.systemDefault()).toLocalDate();
  }

  static long millis(String stamp) { return LocalDateTime.parse(stamp, STAMP).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }

  static String str(JsonElement o, String k) {
    JsonElement v = o == null ? null : o.getAsJsonObject().get(k);
    return v == null || v.isJsonNull() ? "" : v.getAsString();
  }

  static int num(JsonElement o, String k) { return o.getAsJsonObject().get(k).getAsInt(); }

  static JsonArray arr(JsonObject o, String k) { return o != null && o.has(k) ? o.getAsJsonArray(k) : new JsonArray(); }

  static boolean has(JsonObject o, String k, String v) { return arr(o, k).contains(new JsonPrimitive(v)); }

  // A parameter; the app sends a null value as "null"
  static String opt(Map<String, String> p, String k) {
    String v = p.get(k);
    return v == null || v.equals("null") ? "" : v;
  }

  static int optInt(Map<String, String> p, String k, int dflt) { return opt(p, k).isEmpty() ? dflt : Integer.parseInt(opt(p, k)); }

  // A JSON object of key, value pairs
  static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
    return o;
  }

  static JsonObject infoReturn(int id, String descr) { return obj("infoReturn", obj("returnDescr", descr, "returnID", id)); }

  private String random(int n) {
    StringBuilder b = new StringBuilder();
    while (b.length() < n) b.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
    return b.toString();
  }

  private synchronized void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    if (path.equals(cutOff)) {
      ex.sendResponseHeaders(200, 0);
      ex.getResponseBody().write('{');
      ex.getResponseBody().flush();
      throw new IOException("reply cut off");
    }
    try {
      Map<String, String> p = params(ex);
      received.put(path, p);
      Object r = route(ex, path, ex.getRequestMethod().equals("POST"), p);
      if (r instanceof byte[]) send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".zip") ? "application/zip"
          : path.endsWith(".pdf") ? "application/pdf" : "text/html; charset=utf-8", (byte[]) r);
      else if (r instanceof String) send(ex, 200, "text/xml; charset=utf-8", ((String) r).getBytes(UTF_8));
      else send(ex, 200, JSON, G.toJson((JsonElement) r).getBytes(UTF_8));
    } catch (Exception e) {
      String msg = e instanceof Fault ? e.getMessage() : "Erro interno: " + e;
      JsonElement body = infoReturn(0, msg);
      if (path.startsWith("/SophiaWebAPI/") || path.startsWith("/route_mobile/")) {
        String type = "System.ServiceModel.FaultException", trace = "   em StandIn" + path.replace('/', '.');
        body = obj("ExceptionDetail", obj("HelpLink", null, "InnerException", null, "Message", msg, "StackTrace", trace, "Type", type),
            "ExceptionType", type, "Message", msg, "StackTrace", trace);
      }
      send(ex, e instanceof Fault ? ((Fault) e).status : 500, JSON, G.toJson(body).getBytes(UTF_8));
    }
  }

  static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream o = ex.getResponseBody()) {
      o.write(body);
    }
  }

  // The query's parameters, then the body's: a flat JSON object or a form
  static Map<String, String> params(HttpExchange ex) throws IOException {
    Map<String, String> m = new HashMap<>();
    String body = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
    for (String s : new String[]{ex.getRequestURI().getRawQuery(), body.startsWith("{") ? null : body})
      if (s != null && !s.isEmpty())
        for (String kv : s.split("&"))
          if (kv.indexOf('=') > 0) m.put(URLDecoder.decode(kv.substring(0, kv.indexOf('=')), UTF_8), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), UTF_8));
    if (body.startsWith("{")) JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> m.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString()));
    return m;
  }

  private String base() { return "http://127.0.0.1:" + port(); }

  private Object route(HttpExchange ex, String path, boolean post, Map<String, String> p) throws Exception {
    String[] seg = (path + " ").substring(1).trim().split("/");
    // the school a logo (/fsfprod/sophialayout/<serial>/logo_<serial>.png), zip (/layout/<serial>.zip) or chat (/<serial>/chat/<call>) is of
    String key = path.startsWith("/fsfprod/") ? at(seg, 2) : path.startsWith("/layout/") ? at(seg, 1).replace(".zip", "") : seg[0];
    JsonObject school = schools.get(key);
    if (path.matches("/gerenciarBases/index.php/API/LayoutSchool/getInfo/?")) return post(post, () -> layoutInfo(p));
    if (path.equals("/route_mobile/TWRouteService.svc/ListarConfiguracaoSGEWSet")) return post(post, () -> schoolList());
    if (school != null && path.equals("/fsfprod/sophialayout/" + key + "/logo_" + key + ".png"))
      return png(128, 128, school.has("imagens") ? str(school, "imagens") : "455A64");
    if (school != null && school.has("imagens") && path.equals("/layout/" + key + ".zip")) return zip(school);
    if (path.equals("/API/usuario.php")) return fsf(p);
    if (seg[0].equals("SophiaWebAPI") && seg.length >= 2) return api(ex, post, seg, p);
    if (school != null && seg.length == 3 && seg[1].equals("chat")) return post(post, () -> chat(ex, school, seg[2], p));
    throw new Fault(404, "Endereço não encontrado: " + path);
  }

  static String at(String[] a, int i) { return i < a.length ? a[i] : ""; }

  // Runs a call that must come as a POST
  static Object post(boolean post, Supplier<Object> call) {
    if (!post) throw new Fault(405, "Método não permitido.");
    return call.get();
  }

  private JsonArray schoolList() {
    JsonArray a = new JsonArray();
    schools.values().forEach(s -> a.add(obj("DescricaoMobile", str(s, "DescricaoMobile"), "EnderecoMobile", base() + "/SophiaWebAPI/",
        "NumeroSerie", str(s, "NumeroSerie"), "PortaMobile", "" + port())));
    return a;
  }

  private JsonObject layoutInfo(Map<String, String> p) {
    JsonObject s = schools.get(opt(p, "serialNumber"));
    if (s == null) throw new Fault(404, "Escola não encontrada: " + opt(p, "serialNumber"));
    JsonObject url = obj("addressFSF", base() + "/", "addressSophia", "http://127.0.0.1/SophiaWebAPI/", "hasFSF", s.get("hasFSF"),
        "portSophia", "" + port(), "schoolCode", s.get("schoolCode"), "serialNumber", str(s, "NumeroSerie"));
    JsonObject info = obj("genericSchool", s.get("genericSchool"), "lastUpdateImage", str(s, "lastUpdateImage"), "schoolType", s.get("schoolType"),
        "url", url, "urlDownloadCustom", str(s, "urlDownloadCustom"), "zipFile", s.has("imagens") ? base() + "/layout/" + str(s, "NumeroSerie") + ".zip" : "");
    if (s.has("colors")) info.add("colors", s.get("colors"));
    JsonObject r = infoReturn(1, "OK");
    r.add("info", info);
    return r;
  }

  // The layout images, plain PNGs of the school's colour; the buttons' background (black text on it) in a light tint of it
  private byte[] zip(JsonObject school) throws IOException {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(b)) {
      for (int i = 0; i < IMAGES.length; i += 3) {
        z.putNextEntry(new ZipEntry(IMAGES[i]));
        String hex = str(school, "imagens");
        if (IMAGES[i].equals("bt_padrao.png")) hex = String.format("%06X", lighter(Integer.parseInt(hex, 16)));
        z.write(png(Integer.parseInt(IMAGES[i + 1]), Integer.parseInt(IMAGES[i + 2]), hex));
      }
    }
    return b.toByteArray();
  }

  // Each channel four fifths of the way to white
  static int lighter(int rgb) {
    int r = 0;
    for (int shift = 0; shift < 24; shift += 8) r |= (255 - (255 - (rgb >> shift & 255)) / 5) << shift;
    return r;
  }

  static byte[] png(int w, int h, String hex) throws IOException {
    BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    int[] px = new int[w * h];
    Arrays.fill(px, Integer.parseInt(hex, 16));
    im.setRGB(0, 0, w, h, px, 0, w);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(im, "png", b);
    return b.toByteArray();
  }

  // A one-page PDF showing the lines given
  static byte[] pdf(String... lines) {
    StringBuilder t = new StringBuilder("BT /F1 12 Tf 16 TL 50 790 Td");
    for (String l : lines) t.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
    String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
        "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
        "<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>", "<</Length " + (t.length() + 3) + ">>\nstream\n" + t + " ET\nendstream"};
    StringBuilder b = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
    for (int i = 0; i < obj.length; i++) {
      xref.append(String.format("%010d 00000 n \n", b.length()));
      b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
    }
    return (b + "" + xref + "trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n" + b.length() + "\n%%EOF\n").getBytes(ISO_8859_1);
  }

  private Object api(HttpExchange ex, boolean post, String[] seg, Map<String, String> p) {
    String op = seg[1].toLowerCase(Locale.ROOT);
    if (op.equals("login")) return post(post, () -> login(ex, p));
    if (op.equals("logoff")) return post(post, () -> logoff(p));
    if (op.equals("boletos") && seg.length == 3 && slips.containsKey(seg[2])) return slips.get(seg[2]);
    if (op.equals("documentos")) return file(seg);
    if (!DATA_CALLS.contains(op)) throw new Fault(404, "Operação não encontrada: " + seg[1]);
    if (post) throw new Fault(405, "Método não permitido.");
    Session s = session(ex);
    if (op.equals("listachamada")) return chamada(s, opt(p, "codigo"));
    if (op.equals("geraboleto")) return boleto(s, opt(p, "IDTitulo"));
    JsonObject st = student(s, opt(p, "codigo"));
    switch (op) {
      case "avisos": return avisos(st, p);
      case "boletim": return boletim(st);
      case "calendario": return days(st, false);
      case "eventos": return days(st, true);
      case "arquivos": return arquivos(st, p);
      default: return arr(st, Map.of("notas", "Notas", "ocorrencias", "Ocorrencias", "fichafinanceira", "Ficha", "disciplinasfiltro", "Disciplinas").get(op));
    }
  }

  private JsonObject login(HttpExchange ex, Map<String, String> p) {
    String user = opt(p, "usuario").trim(), token = opt(p, "tokenValidacao");
    if (user.isEmpty() && opt(p, "senha").isEmpty()) {
      user = tokens.get(token);
      if (user == null) throw new Fault(500, "Token de validação expirado. Faça o login novamente.");
    } else {
      if (!users.containsKey(user) || !str(users.get(user), "senha").equals(opt(p, "senha"))) throw new Fault(500, "Usuário ou senha inválidos.");
      tokens.put(token = random(32), user);
    }
    Session s = new Session();
    s.user = user;
    s.token = token;
    // The id is 24 characters long, as an ASP.NET session id is, but it is drawn from a to z and 0
    // to 9. ASP.NET draws its ids from a to z and 0 to 5 only.
    String id = random(24);
    sessions.put(id, s);
    ex.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + id + "; path=/; HttpOnly");
    JsonObject u = users.get(user);
    JsonArray alunos = new JsonArray();
    for (JsonElement rel : u.getAsJsonArray("alunos")) {
      JsonObject a = rel.getAsJsonObject().deepCopy(), st = students.get(str(rel, "CodigoInterno"));
      for (String k : new String[]{"Campus", "Courses", "Etapa", "Genero", "Nome", "Periods", "Recursos"}) a.add(k, st.get(k));
      alunos.add(a);
    }
    JsonElement first = alunos.get(0);
    return obj("Aluno", str(first, "Nome"), "Alunos", alunos, "CPF", str(u, "CPF"), "CodigoInterno", str(u, "CodigoInterno"), "Genero", str(u, "Genero"),
        "GeneroAluno", str(first, "Genero"), "Nome", str(u, "Nome"), "Recursos", first.getAsJsonObject().get("Recursos"),
        "TipoUsuario", str(first, "TipoUsuario"), "TokenValidacao", token);
  }

  private JsonElement logoff(Map<String, String> p) {
    String token = opt(p, "tokenValidacao");
    if (tokens.remove(token) == null) throw new Fault(500, "Token de validação inválido.");
    sessions.values().removeIf(s -> s.token.equals(token));
    chatTokens.values().removeIf(c -> c.token.equals(token));
    return new JsonPrimitive(true);
  }

  // The live session of the ASP.NET_SessionId cookie, or 401
  private Session session(HttpExchange ex) {
    Matcher m = Pattern.compile("ASP\\.NET_SessionId=([^;\\s]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
    String id = m.find() ? m.group(1) : "";
    Session s = sessions.get(id);
    long now = System.currentTimeMillis();
    if (s == null || now - s.last > IDLE_MS || !tokens.containsKey(s.token)) {
      sessions.remove(id);
      throw new Fault(401, "Sessão expirada. Faça o login novamente.");
    }
    s.last = now;
    return s;
  }

  private JsonObject relation(String user, String codigo) {
    for (JsonElement rel : users.get(user).getAsJsonArray("alunos")) if (str(rel, "CodigoInterno").equals(codigo)) return rel.getAsJsonObject();
    return null;
  }

  // The student asked for, who must be one of the session user's
  private JsonObject student(Session s, String codigo) {
    if (relation(s.user, codigo) == null) throw new Fault(500, "Aluno não encontrado: " + codigo);
    return students.get(codigo);
  }

  private List<JsonObject> studentsOf(Session s) {
    List<JsonObject> l = new ArrayList<>();
    users.get(s.user).getAsJsonArray("alunos").forEach(rel -> l.add(students.get(str(rel, "CodigoInterno"))));
    return l;
  }

  // A notice for "financeiro" or "pedagogico" guardians only goes to them
  private JsonArray avisos(JsonObject st, Map<String, String> p) {
    JsonArray r = new JsonArray();
    for (JsonElement e : arr(st, "Avisos")) {
      String to = str(e, "publico");
      if (to.isEmpty() || opt(p, to.equals("financeiro") ? "responsavelFinanceiro" : "responsavelPedagogico").equals("true")) {
        JsonObject a = e.getAsJsonObject().deepCopy();
        a.remove("publico");
        r.add(a);
      }
    }
    return r;
  }

  // Calendar days in date order; from today on for the upcoming events
  private JsonArray days(JsonObject st, boolean upcoming) {
    JsonArray r = new JsonArray();
    arr(st, "Calendario").asList().stream().filter(e -> !upcoming || !day(e).isBefore(LocalDate.now())).sorted(Comparator.comparing(StandInServer::day)).forEach(r::add);
    return r;
  }

  static LocalDate day(JsonElement e) { return LocalDate.parse(str(e, "Data"), BR); }

  private JsonObject chamada(Session s, String id) {
    for (JsonObject st : studentsOf(s))
      if (st.has("Chamadas") && st.getAsJsonObject("Chamadas").has(id)) return st.getAsJsonObject("Chamadas").getAsJsonObject(id);
    throw new Fault(500, "Lista de chamada não encontrada: " + id);
  }

  private JsonArray boletim(JsonObject st) {
    JsonArray r = arr(st, "Boletim").deepCopy();
    r.forEach(etapa -> arr(etapa.getAsJsonObject(), "Disciplinas").forEach(d -> grade(d.getAsJsonObject())));
    return r;
  }

  // Fills a discipline's or sector's averages (weighted by Peso, from its assessments and sectors),
  // their colours, attendance and absence percentage, as the report card shows them
  private double[] grade(JsonObject d) {
    double[] sum = new double[4]; // student's weighted sum and weights, class's weighted sum and weights
    for (JsonElement e : arr(d, "Setores")) {
      double[] g = grade(e.getAsJsonObject());
      add(sum, g[0], g[1], dbl(e, "Peso", 1));
      e.getAsJsonObject().addProperty("Peso", weight(dbl(e, "Peso", 1)));
    }
    for (JsonElement e : arr(d, "Avaliacoes")) {
      double n = dbl(e, "NotaAluno", Double.NaN), t = dbl(e, "MediaTurma", Double.NaN), w = dbl(e, "Peso", 1);
      add(sum, n, t, w);
      for (Map.Entry<String, JsonElement> en : obj("NotaAluno", fmt(n), "NotaAlunoCor", color(n), "MediaTurma", fmt(t), "MediaTurmaCor", color(t), "Peso", weight(w)).entrySet())
        e.getAsJsonObject().add(en.getKey(), en.getValue());
    }
    double aluno = sum[1] > 0 ? sum[0] / sum[1] : Double.NaN, turma = sum[3] > 0 ? sum[2] / sum[3] : Double.NaN;
    double aulas = dbl(d, "AulasDadas", Double.NaN), faltas = dbl(d, "Faltas", Double.NaN);
    d.addProperty("MediaAluno", fmt(aluno));
    d.addProperty("MediaAlunoCor", color(aluno));
    d.addProperty("MediaTurma", fmt(turma));
    d.addProperty("MediaTurmaCor", color(turma));
    d.addProperty("Percentual", aulas > 0 && !Double.isNaN(faltas) ? String.format(Locale.ROOT, "%.1f", faltas * 100 / aulas) : "-1");
    for (String k : new String[]{"AulasDadas", "Faltas", "TarefasDadas", "TarefasRealizadas"})
      d.addProperty(k, Double.isNaN(dbl(d, k, Double.NaN)) ? "-1" : "" + (long) dbl(d, k, 0));
    if (!d.has("Observacao")) d.addProperty("Observacao", "");
    for (String k : new String[]{"Avaliacoes", "Setores"}) if (!d.has(k)) d.add(k, new JsonArray());
    return new double[]{aluno, turma};
  }

  static double dbl(JsonElement o, String k, double dflt) {
    String v = str(o, k);
    return v.isEmpty() || v.equals("-1") ? dflt : Double.parseDouble(v.replace(',', '.'));
  }

  static void add(double[] sum, double aluno, double turma, double w) {
    if (!Double.isNaN(aluno)) { sum[0] += aluno * w; sum[1] += w; }
    if (!Double.isNaN(turma)) { sum[2] += turma * w; sum[3] += w; }
  }

  static String weight(double w) { return w == Math.rint(w) ? "" + (long) w : fmt(w); }

  static String fmt(double v) { return Double.isNaN(v) ? "-1" : String.format(PT, "%.1f", v); }

  static String color(double v) { return Double.isNaN(v) ? "" : v < 6 ? "C62828" : "1565C0"; }

  // The slip of an unpaid, unscheduled entry of one of the user's students that has "boleto"
  private JsonObject boleto(Session s, String idTitulo) {
    for (JsonObject st : studentsOf(s))
      for (JsonElement f : arr(st, "Ficha")) {
        if (!str(f, "IdTitulo").equals(idTitulo)) continue;
        if (!has(st, "Recursos", "boleto")) throw new Fault(500, "Emissão de boleto não disponível para este aluno.");
        if (f.getAsJsonObject().get("Pago").getAsBoolean()) throw new Fault(500, "Este título já foi pago.");
        if (f.getAsJsonObject().has("DataAgendamento")) throw new Fault(500, "Este título tem débito agendado.");
        LocalDate due = fromMsDate(str(f, "DataVcto"));
        double value = Double.parseDouble(str(f, "ValorPrevisto"));
        String line = linhaDigitavel(Integer.parseInt(idTitulo), due, Math.round(value * 100)), name = "boleto_" + idTitulo + "_" + random(8) + ".pdf";
        slips.put(name, pdf("Boleto de pagamento", "Pagador: " + str(f, "ResponsavelFinanceiro"), "Aluno: " + str(st, "Nome"), str(f, "Descricao"),
            "Vencimento: " + BR.format(due), "Valor: R$ " + String.format(PT, "%.2f", value), line));
        return obj("CaminhoPDF", base() + "/SophiaWebAPI/Boletos/" + name, "LinhaDigitavel", line);
      }
    throw new Fault(500, "Título não encontrado: " + idTitulo);
  }

  // The slip's typeable line (FEBRABAN layout, bank 001): due-date factor, amount, and a free field from the title id
  static String linhaDigitavel(int id, LocalDate due, long cents) {
    long days = ChronoUnit.DAYS.between(LocalDate.of(1997, 10, 7), due);
    String free = String.format("0000001234567%010d17", id), code = "0019" + String.format("%04d%010d", days <= 9999 ? days : (days - 10000) % 9000 + 1000, cents) + free;
    int sum = 0;
    for (int i = code.length() - 1, w = 2; i >= 0; i--, w = w == 9 ? 2 : w + 1) sum += (code.charAt(i) - '0') * w;
    int dv = 11 - sum % 11;
    StringBuilder r = new StringBuilder();
    for (String f : new String[]{"0019" + free.substring(0, 5), free.substring(5, 15), free.substring(15)}) {
      int s = 0;
      for (int i = f.length() - 1, w = 2; i >= 0; i--, w = 3 - w) s += (f.charAt(i) - '0') * w / 10 + (f.charAt(i) - '0') * w % 10;
      f += (10 - s % 10) % 10;
      r.append(f, 0, 5).append('.').append(f.substring(5)).append(' ');
    }
    return r.append(dv > 9 ? 1 : dv).append(' ').append(code, 4, 18).toString();
  }

  // The student's files between the dates, of the subject (Qc) and class (Turma) given (0 = any), grouped by subject
  private JsonArray arquivos(JsonObject st, Map<String, String> p) {
    LocalDate from, to;
    try {
      from = LocalDate.parse(opt(p, "dataInicial"), BR);
      to = LocalDate.parse(opt(p, "dataFinal"), BR);
    } catch (Exception e) {
      throw new Fault(500, "Período inválido.");
    }
    int qc = optInt(p, "Qc", 0), turma = optInt(p, "Turma", 0);
    Map<String, JsonArray> groups = new LinkedHashMap<>();
    for (JsonElement f : arr(st, "Arquivos")) {
      LocalDate d = fromMsDate(str(f, "Data"));
      if (d.isBefore(from) || d.isAfter(to) || qc != 0 && qc != num(f, "codigoQC") || turma != 0 && turma != num(f, "codigoTurma")) continue;
      String subject = "Outros";
      for (JsonElement dis : arr(st, "Disciplinas")) if (num(dis, "codigoQC") == num(f, "codigoQC")) subject = str(dis, "Disciplina");
      boolean file = num(f, "Tipo") == 1;
      groups.computeIfAbsent(subject, k -> new JsonArray()).add(obj("Codigo", num(f, "Codigo"), "Data", str(f, "Data"), "Descricao", str(f, "Descricao"),
          "Endereco", file ? base() + "/SophiaWebAPI/Documentos/" + str(f, "Codigo") + "/" + str(f, "arquivo") : str(f, "Endereco"),
          "NomeProprietario", str(f, "NomeProprietario"), "Tipo", num(f, "Tipo"), "qtBytes", file ? document(f).length : 0));
    }
    JsonArray r = new JsonArray();
    groups.forEach((k, v) -> r.add(obj("Descricao", k, "Arquivos", v)));
    return r;
  }

  static byte[] document(JsonElement f) {
    return pdf(str(f, "Descricao"), "Enviado por " + str(f, "NomeProprietario"), "Data: " + BR.format(fromMsDate(str(f, "Data"))));
  }

  // A file download, /Documentos/<Codigo>/<file name>, without cookie as DownloadManager asks it
  private byte[] file(String[] seg) {
    for (JsonObject st : students.values())
      for (JsonElement f : arr(st, "Arquivos"))
        if (seg.length == 4 && str(f, "Codigo").equals(seg[2]) && str(f, "arquivo").equals(seg[3])) return document(f);
    throw new Fault(404, "Arquivo não encontrado.");
  }

  // idRetorno 1 when the CPF is a user's and the token is md5(data + TipoUsuario + CodigoInterno) of one of
  // their students that has "filhosemfila", data being today's "weekday-month(0-11)-(year-1900)" (give or take a day)
  private String fsf(Map<String, String> p) throws Exception {
    List<String> dates = new ArrayList<>();
    for (LocalDate d = LocalDate.now().minusDays(1); !d.isAfter(LocalDate.now().plusDays(1)); d = d.plusDays(1))
      dates.add(d.getDayOfWeek().getValue() % 7 + "-" + (d.getMonthValue() - 1) + "-" + (d.getYear() - 1900));
    boolean ok = false;
    for (JsonObject u : users.values())
      if (str(u, "CPF").equals(opt(p, "CPFResp")) && dates.contains(opt(p, "data")))
        for (JsonElement rel : u.getAsJsonArray("alunos")) {
          StringBuilder md5 = new StringBuilder();
          for (byte x : MessageDigest.getInstance("MD5").digest((opt(p, "data") + str(rel, "TipoUsuario") + Integer.parseInt(str(rel, "CodigoInterno"))).getBytes(UTF_8)))
            md5.append(String.format("%02x", x));
          ok |= md5.toString().equals(opt(p, "token")) && has(students.get(str(rel, "CodigoInterno")), "Recursos", "filhosemfila");
        }
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><retorno><infoRetorno><idRetorno>" + (ok ? 1 : 2) + "</idRetorno><descrRetorno>"
        + (ok ? "Usuário autenticado." : "Usuário não encontrado.") + "</descrRetorno></infoRetorno></retorno>";
  }

  private JsonObject chat(HttpExchange ex, JsonObject school, String op, Map<String, String> p) {
    String serial = str(school, "NumeroSerie");
    if (op.equals("login")) return chatLogin(serial, p);
    String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
    ChatUser cu = auth.startsWith("Bearer ") ? chatTokens.get(auth.substring(7)) : null;
    if (cu == null || !cu.serial.equals(serial) || !tokens.containsKey(cu.token)) throw new Fault(401, "Token expirado.");
    JsonObject r = infoReturn(1, "OK"), out = new JsonObject();
    Chat c = findChat(cu, opt(p, "chat_id"));
    boolean known = c != null || opt(p, "chat_id").equals("-1");
    switch (op) {
      case "getChannels": { // the channels open to one of the user types asked
        List<String> types = Arrays.asList(opt(p, "mobile_user_type").split(","));
        JsonArray l = new JsonArray();
        for (JsonElement ch : arr(school, "channels"))
          if (arr(ch.getAsJsonObject(), "tipos").asList().stream().anyMatch(t -> types.contains(t.getAsString()))) l.add(channel(school, num(ch, "id")));
        r.add("channels", l);
        return r;
      }
      case "getChats":
        out.add("chats", chatList(cu, p, "channel_id"));
        break;
      case "getMessages": { // a page of messages older than last_id_read (-1: the newest), oldest first
        List<JsonObject> older = new ArrayList<>();
        int last = optInt(p, "last_id_read", -1);
        if (c != null) c.msgs.forEach(m -> { if (last < 0 || num(m, "id") < last) older.add(m); });
        JsonArray l = new JsonArray();
        older.subList(Math.max(0, older.size() - PAGE), older.size()).forEach(m -> { m.addProperty("mobile_user_read", 1); l.add(m); });
        if (!known) r = infoReturn(2, "Chat não encontrado.");
        r.add("dataInfo", obj("data", l, "is_last_page", older.size() <= PAGE ? 1 : 0));
        return r;
      }
      case "sendMessage": {
        if (opt(p, "message").trim().isEmpty()) return infoReturn(3, "Mensagem vazia.");
        if (!known) return infoReturn(2, "Chat não encontrado.");
        if (c == null) {
          int channel = optInt(p, "channel_id", 0);
          if (channel(school, channel) == null) return infoReturn(4, "Canal não encontrado.");
          c = new Chat();
          c.serial = serial; c.user = cu.user; c.aluno = cu.codigo; c.id = nextChat++; c.channel = channel;
          chats.add(c);
        }
        c.status = 1; // a message reopens an archived chat
        addMessage(c, true, opt(p, "message"), STAMP.format(LocalDateTime.now()), 0);
        c.changed = System.currentTimeMillis();
        update(c, cu, p, out, "channel_id_filter");
        break;
      }
      case "getMessagesUpdate":
        if (!known) return infoReturn(2, "Chat não encontrado.");
        update(c, cu, p, out, "channel_id");
        break;
      case "archiveChat":
        if (c == null) return infoReturn(2, "Chat não encontrado.");
        c.status = 0;
        c.changed = System.currentTimeMillis();
        return infoReturn(1, "Chat arquivado.");
      default:
        throw new Fault(404, "Operação não encontrada: " + op);
    }
    out.addProperty("date_last_update", STAMP.format(LocalDateTime.now()));
    r.add("dataInfo", out);
    return r;
  }

  // A chat token for the logged-in user (tokenValidacao) and one of their students (codigo, tipoUsuario)
  private JsonObject chatLogin(String serial, Map<String, String> p) {
    String user = tokens.get(opt(p, "tokenValidacao"));
    if (user == null) return infoReturn(2, "Token de validação inválido.");
    JsonObject rel = relation(user, opt(p, "codigo")), st = students.get(opt(p, "codigo")), r = infoReturn(1, "OK");
    if (rel == null || !str(rel, "TipoUsuario").equals(opt(p, "tipoUsuario"))) return infoReturn(3, "Aluno não encontrado.");
    ChatUser cu = new ChatUser();
    cu.serial = serial; cu.user = user; cu.codigo = opt(p, "codigo"); cu.token = opt(p, "tokenValidacao");
    String token = random(40);
    chatTokens.put(token, cu);
    JsonObject info = obj("Campus", idName(str(st, "Campus"), "campi"), "Codigo", Integer.parseInt(cu.codigo), "Course", idName(str(st, "Courses"), "cursos"),
        "Period", idName(str(st, "Periods"), "periodos"));
    r.add("dataInfo", obj("token", token, "userInfo", info));
    return r;
  }

  private JsonObject idName(String id, String table) { return obj("ID", id, "Name", str(data.get(table), id)); }

  private JsonObject channel(JsonObject school, int id) {
    for (JsonElement c : arr(school, "channels")) if (num(c, "id") == id) return obj("id", id, "name", str(c, "name"));
    return null;
  }

  private Chat findChat(ChatUser cu, String id) {
    for (Chat c : chats) if (("" + c.id).equals(id) && c.serial.equals(cu.serial) && c.user.equals(cu.user) && c.aluno.equals(cu.codigo)) return c;
    return null;
  }

  private void addMessage(Chat c, boolean mobile, String text, String at, int userRead) {
    JsonObject m = obj("chat_id", c.id, "created_at", at, "id", nextMessage++, "isMobile", mobile ? 1 : 0, "message", text, "mobile_user_read", mobile ? 1 : 0);
    if (!mobile) m.add("user", obj("id", c.staff, "name", str(schools.get(c.serial).get("equipe"), "" + c.staff), "sophia_id", c.staff));
    m.addProperty("user_id", mobile ? 0 : c.staff);
    m.addProperty("user_read", mobile ? userRead : 1);
    c.msgs.add(m);
  }

  // The chat's messages newer than last_id_read (now read), and the user's chats changed since date_last_chat
  private void update(Chat c, ChatUser cu, Map<String, String> p, JsonObject out, String channelKey) {
    JsonArray l = new JsonArray();
    int last = optInt(p, "last_id_read", -1);
    if (c != null) c.msgs.forEach(m -> { if (num(m, "id") > last) { m.addProperty("mobile_user_read", 1); l.add(m); } });
    out.add("chats", chatList(cu, p, channelKey));
    out.add("messages", obj("data", l));
  }

  // The user's chats of status status_id, of the channel asked (<= 0: any), matching search (channel name or
  // messages), changed since date_last_chat ("": all), last active first
  private JsonArray chatList(ChatUser cu, Map<String, String> p, String channelKey) {
    long since = opt(p, "date_last_chat").isEmpty() ? 0 : millis(opt(p, "date_last_chat"));
    int channel = optInt(p, channelKey, 0), status = optInt(p, "status_id", 1);
    String search = opt(p, "search").toLowerCase(PT);
    JsonObject school = schools.get(cu.serial), u = users.get(cu.user);
    List<Chat> l = new ArrayList<>();
    for (Chat c : chats) {
      StringBuilder text = new StringBuilder(str(channel(school, c.channel), "name"));
      c.msgs.forEach(m -> text.append('\n').append(str(m, "message")));
      if (c == findChat(cu, "" + c.id) && c.status == status && (channel <= 0 || c.channel == channel) && c.changed >= since
          && text.toString().toLowerCase(PT).contains(search)) l.add(c);
    }
    l.sort(Comparator.comparing((Chat c) -> str(c.msgs.get(c.msgs.size() - 1), "created_at")).reversed());
    JsonArray r = new JsonArray();
    for (Chat c : l) {
      JsonObject last = c.msgs.get(c.msgs.size() - 1), lm = new JsonObject();
      for (String k : new String[]{"chat_id", "created_at", "id", "message", "mobile_user_read", "user_read"}) lm.add(k, last.get(k));
      int mobileUser = Integer.parseInt(str(u, "CodigoInterno"));
      r.add(obj("chat", obj("channel", channel(school, c.channel), "channel_id", c.channel, "id", c.id, "last_interation", str(last, "created_at"),
          "mobile_user", obj("id", mobileUser, "name", str(u, "Nome")), "mobile_user_id", mobileUser, "status", c.status, "user_id", c.staff),
          "last_message", lm));
    }
    return r;
  }
}
