/*
 * Stand-in for the PAS backend, which can't be had here: http://o2o.example:8986/o2o-server/...
 * (the endpoints that com.fentenix.pas.api.* call) and the analytics endpoints
 * http://analytics.example:8989/o2o-da and http://stats.example:8083/useractive.
 * One in-process HTTP server on an in-memory store seeded with a little data. It speaks the app's
 * envelope: it owns an RSA key pair; "encryptkey" is merchant id + app id followed by the
 * RSA-encrypted AES key; "data" is AES of md5#json; it answers base64(AES(key, md5 + "#" + json)).
 * It serves the images that its answers name. The analytics endpoints keep what is posted to them.
 */
package com.fentenix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class BackendStub implements AutoCloseable {
    /** The merchant id and app id that prefix "encryptkey" (crypto AppConfig's "001" + "00330"). */
    static final String MERCHANT_APP = "001" + "00330";
    static final String IMG = "http://o2o.example:8986/o2o-server/img/";
    static final int PAGE = 10;
    static final long CODE_RESEND_MS = 60_000L, CODE_VALID_MS = 300_000L;
    /** Result codes the screens read. */
    public static final String OK = "000000", BAD_CODE = "400001", CODE_TOO_SOON = "400002",
            NO_USER = "400003", LOW_BALANCE = "400004", CAR_EXISTS = "400005", NOT_FOUND = "400006",
            BAD_PARAMS = "400007", CAR_ADDED = "400008", BAD_DATA = "400009";
    /** Where this JVM keeps the running server, seen from every Robolectric sandbox class loader. */
    private static final String REGISTRY = BackendStub.class.getName();
    private static BackendStub instance;

    private final KeyPair keys;
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stub");
        t.setDaemon(true);
        return t;
    });
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> images = new LinkedHashMap<>();

    /** What was posted to the analytics endpoints, in order. */
    public final List<Post> analytics = Collections.synchronizedList(new ArrayList<>());
    /** Comments sent through collectComment (their params). */
    public final List<Map<String, String>> comments = new ArrayList<>();
    /** Monthly payment uploads: the monthlyData JSON and the file bytes. */
    public final List<Upload> uploads = new ArrayList<>();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private final List<Car> cars = new ArrayList<>();
    private final List<Card> cards = new ArrayList<>();
    private final List<Bill> bills = new ArrayList<>();
    private final List<Parking> parkings = new ArrayList<>();
    private final List<Monthly> monthlies = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String[]> acts = new ArrayList<>();
    /** The pay methods offered, as getPayMethodList lists them; a test may take one away. */
    public final List<Map<String, Object>> payMethods = new ArrayList<>();
    private int nextId = 100;

    public static class Post {
        public final String path, body;

        Post(String path, String body) {
            this.path = path;
            this.body = body;
        }
    }

    public static class Upload {
        public final String monthlyData;
        public final byte[] file;

        Upload(String monthlyData, byte[] file) {
            this.monthlyData = monthlyData;
            this.file = file;
        }
    }

    static class Account {
        String phone, accountId, token, terminalId, geTuiCid;
        long balance; // in fen
        boolean loggedIn;
    }

    static class Code {
        String value;
        long sentAt;
    }

    static class Car {
        String id, carNum, owner, engine4, vin6;
    }

    static class Card {
        String bindId, bank, lastNo, markId, owner;
        int prior;
    }

    static class Bill {
        String id, owner, carNum, parkingCode, payOrderId, monthTime, feeMethods, payStatus, third;
        long price, start, end, createTime; // price in fen
        int isMonthlyPay;
    }

    static class Parking {
        String code, name, alias, address, type, feeType, fee;
        double lat, lon;
        int count, free, indoor, ruleType;
        long monthlyPrice; // fen; 0 means no monthly package
        String[] fees; // firstTime, firstPrice, time, unitPrice, otherTime, otherPrice, weekend..., dayMax, dayPrice, feeTime
    }

    static class Monthly {
        String id, carNum, parkingCode, status, billDay;
        long price;
    }

    static class Order {
        String id, owner, businessType, payMethodId, goodId;
        long amount;
    }

    /** Starts the stand-in once per JVM (or returns the running one). Ports: 8986, 8989, 8083. */
    public static synchronized BackendStub start() throws Exception {
        if (instance != null) {
            return instance;
        }
        // A server started from another Robolectric sandbox's copy of this class holds the ports.
        Object other = System.getProperties().get(REGISTRY);
        if (other instanceof AutoCloseable) {
            ((AutoCloseable) other).close();
        }
        BackendStub stub = new BackendStub();
        stub.listen(8986, "/o2o-server", stub::backend);
        stub.listen(8989, "/o2o-da", stub::keep);
        stub.listen(8083, "/useractive", stub::keep);
        System.getProperties().put(REGISTRY, stub);
        instance = stub;
        return stub;
    }

    BackendStub() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        reset();
    }

    /** The public key, base64 of X.509, as the app keeps it under "PUBLIC_KEY_FILE". */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    @Override
    public synchronized void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
        System.getProperties().remove(REGISTRY, this);
        instance = instance == this ? null : instance;
    }

    interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private void listen(int port, String context, Handler handler) throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        HttpServer server = null;
        // Another JVM on this machine may hold the port for a while; wait for it, bounded.
        for (long end = System.currentTimeMillis() + 120_000L; server == null; ) {
            try {
                server = HttpServer.create(address, 16);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        server.createContext(context, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(executor);
        server.start();
        servers.add(server);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
    }

    /** Analytics: keeps the posted body and accepts it. */
    private void keep(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        analytics.add(new Post(exchange.getRequestURI().getPath(), new String(body, StandardCharsets.UTF_8)));
        send(exchange, 200, "application/json", "{\"resultCode\":\"000000\"}".getBytes(StandardCharsets.UTF_8));
    }

    private void backend(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/o2o-server".length());
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", image(path.substring(5)));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean upload = path.equals("/parking/monthlyPayment");
        String envelope = upload ? exchange.getRequestHeaders().getFirst("monthlyData")
                : new String(body, StandardCharsets.UTF_8);
        byte[] key;
        String plain;
        try {
            JsonObject sealed = JsonParser.parseString(envelope).getAsJsonObject();
            String encryptKey = sealed.get("encryptkey").getAsString();
            if (!encryptKey.startsWith(MERCHANT_APP)) {
                throw new IllegalArgumentException("unknown merchant");
            }
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            key = rsa.doFinal(Base64.getDecoder().decode(encryptKey.substring(MERCHANT_APP.length())));
            plain = new String(aes(Cipher.DECRYPT_MODE, key,
                    Base64.getDecoder().decode(sealed.get("data").getAsString())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // No key to answer with: a plain error the app's decoder refuses.
            send(exchange, 400, "text/plain", ("bad envelope: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        int hash = plain.indexOf('#');
        Map<String, Object> reply;
        if (hash < 0 || !md5(plain.substring(hash + 1)).equals(plain.substring(0, hash))) {
            reply = result(BAD_DATA, "数据校验失败");
        } else {
            String json = plain.substring(hash + 1);
            synchronized (this) {
                reply = upload ? monthlyPayment(json, body) : call(path, JsonParser.parseString(json).getAsJsonObject());
            }
        }
        String json = gson.toJson(reply);
        byte[] sealed = aes(Cipher.ENCRYPT_MODE, key, (md5(json) + "#" + json).getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "text/plain; charset=utf-8",
                Base64.getEncoder().encodeToString(sealed).getBytes(StandardCharsets.US_ASCII));
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    /** A small solid PNG, its colour taken from its name. */
    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x406080 + (name.hashCode() & 0x7f7f7f);
            for (int y = 0; y < 60; y++) {
                for (int x = 0; x < 120; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            png = out.toByteArray();
            images.put(name, png);
        }
        return png;
    }

    private static String s(JsonObject p, String name) {
        JsonElement e = p.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    static Map<String, Object> result(String code, String message) {
        return map("resultCode", code, "message", message);
    }

    static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    static long fen(String yuan) {
        return Math.round(Double.parseDouble(yuan.trim()) * 100);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private Map<String, Object> call(String path, JsonObject p) throws Exception {
        switch (path) {
            case "/verify/user/sendValidCode": return sendValidCode(s(p, "loginName"));
            case "/verify/user/loginByValidCode": return login(p);
            case "/verify/user/getAdvertisementImg": return adImages();
            case "/verify/activity/listAcitity": return activityList(s(p, "pageNum"));
            case "/verify/activity/detailAcitity": return activityDetail(s(p, "id"));
            case "/verify/parking/getLocationPark": return nearbyParkings(p);
            case "/verify/parking/getParkDetail": return parkDetail(s(p, "accountId"), s(p, "parkingId"));
            case "/verify/package/getCertificate": return certificates(s(p, "parkingId"));
            case "/verify/online/payment/getPayMethodList": return payMethods();
            case "/verify/comment/collectComment": return comment(p);
            case "/verify/myCar/listMonthly": return listMonthly(s(p, "carNum"));
            default: break;
        }
        Account account = accounts.get(s(p, "loginName"));
        if (account == null) {
            return result(NO_USER, "用户不存在");
        }
        switch (path) {
            case "/verify/myCar/getCarList": return carList(account);
            case "/verify/myCar/addCar": return addCar(account, p);
            case "/verify/myCar/deleteCar": return deleteCar(account, s(p, "carNumId"));
            case "/verify/bankCard/getUserCardList": return cardList(account);
            case "/verify/bankCard/removeCard": return removeCard(account, s(p, "bindId"));
            case "/verify/online/payment/payOrder": return payOrder(account, p);
            case "/verify/cashAccount/queryCashAccountBalance":
                return map("resultCode", OK, "message", "查询成功", "amount", yuan(account.balance));
            case "/verify/cashAccount/payCashAccountBalanceNew": return recharge(account, p);
            case "/verify/bill/getLastBill": return lastBill(account);
            case "/verify/bill/getBillList": return billList(account, p);
            case "/verify/bill/getBillDetail": return billDetail(account, s(p, "id"));
            default: return result(NOT_FOUND, "接口不存在");
        }
    }

    // ---- user ----

    private Map<String, Object> sendValidCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return result(BAD_PARAMS, "手机号码格式不正确");
        }
        long now = System.currentTimeMillis();
        Code code = codes.get(phone);
        if (code != null && now - code.sentAt < CODE_RESEND_MS) {
            return result(CODE_TOO_SOON, "验证码已发送，请稍后再试");
        }
        code = new Code();
        code.value = String.format("%06d", random.nextInt(1_000_000));
        code.sentAt = now;
        codes.put(phone, code);
        return map("resultCode", OK, "message", "验证码已发送");
    }

    /** The code the SMS brings to the phone; the answer to the app does not carry it. */
    public String sentCode(String phone) {
        return codes.get(phone).value;
    }

    private Map<String, Object> login(JsonObject p) {
        String phone = s(p, "loginName");
        Code code = codes.get(phone);
        if (code == null || !code.value.equals(s(p, "validCode"))
                || System.currentTimeMillis() - code.sentAt > CODE_VALID_MS) {
            return result(BAD_CODE, "验证码错误或已过期");
        }
        codes.remove(phone);
        Account account = accounts.get(phone);
        if (account == null) {
            account = account(phone, id(), 0);
        }
        int isNewUser = account.loggedIn ? 0 : 1;
        account.loggedIn = true;
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.terminalId = s(p, "terminalId");
        account.geTuiCid = s(p, "geTuiCid");
        return map("resultCode", OK, "message", "登录成功", "token", account.token, "accountId", account.accountId,
                "isCar", owned(cars, account) ? 1 : 0, "isBank", owned(cards, account) ? 1 : 0,
                "isNewUser", isNewUser);
    }

    private boolean owned(List<?> items, Account account) {
        for (Object item : items) {
            if (account.phone.equals(item instanceof Car ? ((Car) item).owner : ((Card) item).owner)) {
                return true;
            }
        }
        return false;
    }

    // ---- activities and ads ----

    private Map<String, Object> adImages() {
        List<Object> list = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            list.add(map("img", IMG + "ad" + i + ".png"));
        }
        return map("resultCode", OK, "message", "成功", "adveList", list);
    }

    private Map<String, Object> activityList(String pageNum) {
        int page = empty(pageNum) ? 1 : Math.max(1, Integer.parseInt(pageNum.trim()));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * PAGE; i < Math.min(acts.size(), page * PAGE); i++) {
            list.add(map("id", acts.get(i)[0], "img", IMG + acts.get(i)[1]));
        }
        return map("resultCode", OK, "message", "成功", "activityList", list);
    }

    private Map<String, Object> activityDetail(String id) {
        for (String[] act : acts) {
            if (act[0].equals(id)) {
                return map("resultCode", OK, "message", "成功", "img", IMG + "detail" + act[1], "status", act[2]);
            }
        }
        return result(NOT_FOUND, "活动不存在");
    }

    // ---- parkings ----

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private Map<String, Object> nearbyParkings(JsonObject p) {
        final double lat = p.get("latitude").getAsDouble(), lon = p.get("longitude").getAsDouble();
        List<Parking> near = new ArrayList<>();
        for (Parking parking : parkings) {
            if (distance(lat, lon, parking.lat, parking.lon) <= 5000) {
                near.add(parking);
            }
        }
        near.sort(Comparator.comparingDouble(k -> distance(lat, lon, k.lat, k.lon)));
        List<Object> list = new ArrayList<>();
        for (Parking k : near) {
            list.add(map("ruleType", k.ruleType, "parkingPlaceCount", k.count, "surplusParkingPalce", k.free,
                    "longitude", k.lon, "latitude", k.lat, "parkingName", k.name, "IndoorOrOutdoorSign", k.indoor,
                    "parkingDetailAddress", k.address, "alias", k.alias, "parkingCode", k.code, "fee", k.fee));
        }
        return map("resultCode", OK, "message", "成功", "parkingList", list);
    }

    private Parking parking(String code) {
        for (Parking parking : parkings) {
            if (parking.code.equals(code)) {
                return parking;
            }
        }
        return null;
    }

    private Map<String, Object> parkDetail(String accountId, String parkingId) {
        Parking k = parking(parkingId);
        if (k == null) {
            return result(NOT_FOUND, "停车场不存在");
        }
        Account account = null;
        for (Account a : accounts.values()) {
            account = a.accountId.equals(accountId) ? a : account;
        }
        // 0: no monthly package, 1: can subscribe, 2: balance too low, 3: no bank card bound
        int status = k.monthlyPrice == 0 ? 0 : account == null ? 1
                : !owned(cards, account) ? 3 : account.balance < k.monthlyPrice ? 2 : 1;
        String[] f = k.fees;
        Map<String, Object> detail = map("alias", k.alias, "parkingName", k.name, "workingFirstTime", f[0],
                "workingFirstPrice", f[1], "parkingPlaceCount", String.valueOf(k.count), "packageStatus", status,
                "workingTime", f[2], "workingUnitPrice", f[3], "workingOtherTime", f[4], "workingOtherPrice", f[5],
                "dayMaxMoney", f[10], "weekendTime", f[6], "weekendFirstTime", f[7], "weekendFirstPrice", f[8],
                "parkingDayPrice", f[11], "surplusParkingPalce", String.valueOf(k.free),
                "price", k.monthlyPrice == 0 ? "" : yuan(k.monthlyPrice), "weekendUnitPrice", f[9],
                "parkingDetailAddress", k.address, "longitude", k.lon, "latitude", k.lat, "feeType", k.feeType,
                "type", k.type, "parkingFeeTime", f[12], "billingDate", k.monthlyPrice == 0 ? "" : "1");
        return map("resultCode", OK, "message", "成功", "parkFeeRule", detail);
    }

    private Map<String, Object> certificates(String parkingId) {
        Parking k = parking(parkingId);
        if (k == null || k.monthlyPrice == 0) {
            return result(NOT_FOUND, "该停车场不支持包月");
        }
        List<Object> list = new ArrayList<>();
        list.add(map("type", "1", "name", "身份证", "maxPages", 2, "minPages", 2, "code", "ID_CARD", "id", 1));
        list.add(map("type", "2", "name", "行驶证", "maxPages", 2, "minPages", 1, "code", "DRIVING_LICENSE", "id", 2));
        list.add(map("type", "3", "name", "其他证明", "maxPages", 3, "minPages", 0, "code", "OTHER", "id", 3));
        return map("resultCode", OK, "message", "成功", "certificateInfo", list);
    }

    private Map<String, Object> monthlyPayment(String json, byte[] file) {
        JsonObject p = JsonParser.parseString(json).getAsJsonObject();
        Parking k = parking(s(p, "parkingId"));
        Account account = null;
        for (Account a : accounts.values()) {
            account = a.accountId.equals(s(p, "accountId")) ? a : account;
        }
        if (k == null || k.monthlyPrice == 0 || account == null || empty(s(p, "carNum")) || file.length == 0) {
            return result(BAD_PARAMS, "包月申请资料不完整");
        }
        uploads.add(new Upload(json, file));
        Monthly monthly = monthly(s(p, "carNum"), k.code, "1", k.monthlyPrice);
        return map("resultCode", OK, "message", "申请已提交，等待审核", "monthlyId", monthly.id);
    }

    private Monthly monthly(String carNum, String parkingCode, String status, long price) {
        Monthly m = new Monthly();
        m.id = id();
        m.carNum = carNum;
        m.parkingCode = parkingCode;
        m.status = status;
        m.price = price;
        m.billDay = "1";
        monthlies.add(m);
        return m;
    }

    private Map<String, Object> listMonthly(String carNum) {
        List<Object> list = new ArrayList<>();
        for (Monthly m : monthlies) {
            if (m.carNum.equals(carNum)) {
                Parking k = parking(m.parkingCode);
                list.add(map("address", k.address, "alias", k.alias, "billDay", m.billDay, "status", m.status,
                        "price", yuan(m.price), "monthlyId", m.id));
            }
        }
        return map("resultCode", OK, "message", "成功", "monthlyList", list);
    }

    // ---- cars ----

    private Map<String, Object> carList(Account account) {
        List<Object> list = new ArrayList<>();
        for (Car car : cars) {
            if (car.owner.equals(account.phone)) {
                list.add(map("carNumId", car.id, "carNumColor", "blue", "carNum", car.carNum, "carIcon", IMG + "car.png"));
            }
        }
        return map("resultCode", OK, "message", "成功", "carList", list);
    }

    private Map<String, Object> addCar(Account account, JsonObject p) {
        String carNum = s(p, "carNum");
        if (empty(carNum)) {
            return result(BAD_PARAMS, "车牌号不能为空");
        }
        carNum = carNum.trim();
        String engine = s(p, "engineNumLast4"), vin = s(p, "vinLast6");
        for (Car car : new ArrayList<>(cars)) {
            if (!car.carNum.equals(carNum)) {
                continue;
            }
            if (car.owner.equals(account.phone)) {
                return result(CAR_ADDED, "该车辆已添加");
            }
            // A plate bound by someone else needs the car's engine and VIN tails.
            if (!car.engine4.equals(engine == null ? null : engine.trim())
                    || !car.vin6.equals(vin == null ? null : vin.trim())) {
                return result(CAR_EXISTS, "车辆已存在，继续添加需验证车辆信息");
            }
        }
        car(account.phone, carNum, empty(engine) ? "" : engine.trim(), empty(vin) ? "" : vin.trim());
        return result(OK, "添加成功");
    }

    private Car car(String owner, String carNum, String engine4, String vin6) {
        Car car = new Car();
        car.id = id();
        car.owner = owner;
        car.carNum = carNum;
        car.engine4 = engine4;
        car.vin6 = vin6;
        cars.add(car);
        return car;
    }

    private Map<String, Object> deleteCar(Account account, String carNumId) {
        for (Car car : cars) {
            if (car.id.equals(carNumId) && car.owner.equals(account.phone)) {
                cars.remove(car);
                return result(OK, "删除成功");
            }
        }
        return result(NOT_FOUND, "车辆不存在");
    }

    // ---- bank cards, payments, balance ----

    private Map<String, Object> cardList(Account account) {
        List<Object> list = new ArrayList<>();
        for (Card c : cards) {
            if (c.owner.equals(account.phone)) {
                list.add(map("bindId", c.bindId, "bank", c.bank, "lastNo", c.lastNo, "prior", c.prior, "markId", c.markId));
            }
        }
        return map("resultCode", OK, "message", "成功", "bankCardList", list);
    }

    private Map<String, Object> removeCard(Account account, String bindId) {
        for (Card c : cards) {
            if (c.bindId.equals(bindId) && c.owner.equals(account.phone)) {
                cards.remove(c);
                return result(OK, "解绑成功");
            }
        }
        return result(NOT_FOUND, "银行卡不存在");
    }

    private Map<String, Object> payMethods() {
        return map("resultCode", OK, "message", "成功", "payMehtodList", new ArrayList<>(payMethods));
    }

    private Order order(Account account, String businessType, String payMethodId, String goodId, long amount) {
        Order order = new Order();
        order.id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id();
        order.owner = account.phone;
        order.businessType = businessType;
        order.payMethodId = payMethodId;
        order.goodId = goodId;
        order.amount = amount;
        orders.put(order.id, order);
        return order;
    }

    /** The pay parameters each channel takes: Alipay order text, WeChat JSON, card-pay page JSON. */
    private String payParam(Order order, String subject) throws Exception {
        if ("1".equals(order.payMethodId)) {
            String text = "partner=\"2088000000000000\"&out_trade_no=\"" + order.id + "\"&subject=\"" + subject
                    + "\"&total_fee=\"" + yuan(order.amount) + "\"&service=\"mobile.securitypay.pay\"";
            return text + "&sign=\"" + md5(text) + "\"&sign_type=\"MD5\"";
        }
        if ("2".equals(order.payMethodId)) {
            Map<String, Object> req = map("appid", "wx0000000000000000", "partnerid", "1900000000",
                    "prepayid", "wx" + order.id, "package", "Sign=WXPay", "noncestr", md5(order.id).substring(0, 16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the upper-case MD5 of this map's JSON. It is not WeChat Pay's signature
            // over the sorted key=value pairs joined with the merchant key, so WeChat's payment
            // service would not accept these parameters.
            req.put("sign", md5(gson.toJson(req)).toUpperCase());
            return gson.toJson(req);
        }
        return gson.toJson(map("TokenID", order.id, "PageID", "cardno"));
    }

    private Map<String, Object> payOrder(Account account, JsonObject p) throws Exception {
        String businessType = s(p, "businessType"), method = s(p, "payMethodId");
        if ("4".equals(businessType)) { // monthly package
            Monthly monthly = null;
            for (Monthly m : monthlies) {
                monthly = m.id.equals(s(p, "goodId")) ? m : monthly;
            }
            if (monthly == null) {
                return result(NOT_FOUND, "包月订单不存在");
            }
            if ("3".equals(method)) { // balance
                if (account.balance < monthly.price) {
                    return result(LOW_BALANCE, "余额不足");
                }
                account.balance -= monthly.price;
                monthly.status = "6";
                Order order = order(account, businessType, method, monthly.id, monthly.price);
                Parking k = parking(monthly.parkingCode);
                long now = System.currentTimeMillis();
                Bill b = bill(account.phone, monthly.carNum, k.code, monthly.price, now, now, now, 1);
                b.payOrderId = order.id;
                b.monthTime = new SimpleDateFormat("yyyy-MM").format(new Date(now));
                return map("resultCode", OK, "message", "支付成功", "payParam", "");
            }
            if (!"1".equals(method) && !"2".equals(method)) {
                return result(BAD_PARAMS, "不支持的支付方式");
            }
            Order order = order(account, businessType, method, monthly.id, monthly.price);
            return map("resultCode", OK, "message", "下单成功", "payParam", payParam(order, "月租"));
        }
        if ("2".equals(businessType)) { // bank card binding through card pay
            String price = s(p, "payPrice");
            Order order = order(account, businessType, "6", s(p, "goodId"), empty(price) ? 0 : fen(price));
            return map("resultCode", OK, "message", "下单成功", "payParam", payParam(order, "绑卡"));
        }
        return result(BAD_PARAMS, "业务类型不正确");
    }

    private Map<String, Object> recharge(Account account, JsonObject p) throws Exception {
        String amount = s(p, "amount"), method = s(p, "payMethodId");
        long fen;
        try {
            fen = Long.parseLong(amount); // the app sends whole fen
        } catch (Exception e) {
            return result(BAD_PARAMS, "充值金额不正确");
        }
        if (fen <= 0 || (!"1".equals(method) && !"2".equals(method))) {
            return result(BAD_PARAMS, fen <= 0 ? "充值金额不正确" : "不支持的支付方式");
        }
        Order order = order(account, s(p, "rechargeType"), method, null, fen);
        return map("resultCode", OK, "message", "下单成功", "payParam", payParam(order, "余额充值"));
    }

    // ---- bills ----

    private Bill bill(String owner, String carNum, String parkingCode, long price, long start, long end,
                      long createTime, int monthly) {
        Bill b = new Bill();
        b.id = id();
        b.owner = owner;
        b.carNum = carNum;
        b.parkingCode = parkingCode;
        b.price = price;
        b.start = start;
        b.end = end;
        b.createTime = createTime;
        b.isMonthlyPay = monthly;
        b.payOrderId = "PO" + b.id;
        b.feeMethods = monthly == 1 ? "余额支付" : "银行卡代扣";
        b.payStatus = "1";
        b.third = "T" + (createTime / 1000) + b.id;
        bills.add(b);
        return b;
    }

    /** The account's bills, newest first. */
    private List<Bill> billsOf(Account account, String carNum) {
        List<Bill> list = new ArrayList<>();
        for (Bill b : bills) {
            if (b.owner.equals(account.phone) && (empty(carNum) || carNum.equals(b.carNum))) {
                list.add(b);
            }
        }
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime)
                : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id)));
        return list;
    }

    private Map<String, Object> billJson(Bill b) {
        Parking k = parking(b.parkingCode);
        Map<String, Object> m = map("id", b.id, "parkingCode", k.code, "parkingName", k.name,
                "parkingImg", IMG + "parking" + k.code + ".png", "price", b.price / 100.0, "payOrderId", b.payOrderId,
                "isMonthlyPay", b.isMonthlyPay, "startTime", String.valueOf(b.start), "endTime", String.valueOf(b.end),
                "createTime", b.createTime);
        if (b.monthTime != null) {
            m.put("monthTime", b.monthTime);
        }
        return m;
    }

    private Map<String, Object> lastBill(Account account) {
        List<Bill> mine = billsOf(account, null);
        Map<String, Object> reply = result(OK, "成功");
        if (!mine.isEmpty()) {
            Bill b = mine.get(0);
            Parking k = parking(b.parkingCode);
            reply.put("billInfo", map("id", b.id, "payOrderId", b.payOrderId, "isMonthlyPay", String.valueOf(b.isMonthlyPay),
                    "price", b.price / 100.0, "startTime", String.valueOf(b.start), "endTime", String.valueOf(b.end),
                    "parkingName", k.name, "parkingId", Integer.parseInt(k.code),
                    "parkingImg", IMG + "parking" + k.code + ".png", "createTime", String.valueOf(b.createTime)));
        }
        return reply;
    }

    /** type 0: bills newer than the createTime cursor; type 1: older ones; a cursor of 0 starts at the newest. */
    private Map<String, Object> billList(Account account, JsonObject p) {
        List<Bill> mine = billsOf(account, s(p, "carNum"));
        long cursor = p.has("createTime") ? p.get("createTime").getAsLong() : 0;
        int type = p.has("type") ? p.get("type").getAsInt() : 0;
        List<Bill> page;
        if (cursor <= 0) {
            page = mine.subList(0, Math.min(PAGE, mine.size()));
        } else {
            int split = 0;
            while (split < mine.size() && mine.get(split).createTime > cursor) {
                split++;
            }
            int olderFrom = split;
            while (olderFrom < mine.size() && mine.get(olderFrom).createTime == cursor) {
                olderFrom++;
            }
            // Newer ones nearest the cursor, so a pull-down leaves no gap.
            page = type == 0 ? mine.subList(Math.max(0, split - PAGE), split)
                    : mine.subList(olderFrom, Math.min(mine.size(), olderFrom + PAGE));
        }
        List<Object> list = new ArrayList<>();
        for (Bill b : page) {
            list.add(billJson(b));
        }
        return map("resultCode", OK, "message", "成功", "billList", list);
    }

    private Map<String, Object> billDetail(Account account, String id) {
        for (Bill b : billsOf(account, null)) {
            if (b.id.equals(id)) {
                return map("resultCode", OK, "message", "成功", "bill", map("feeTime", String.valueOf(b.createTime),
                        "price", b.price / 100.0, "feeMethods", b.feeMethods, "startTime", String.valueOf(b.start),
                        "endTime", String.valueOf(b.end), "parkingName", parking(b.parkingCode).name,
                        "pay_status", b.payStatus, "payOrderId", b.payOrderId, "thirdPartyOrderCode", b.third));
            }
        }
        return result(NOT_FOUND, "账单不存在");
    }

    // ---- comments ----

    private Map<String, Object> comment(JsonObject p) {
        if (empty(s(p, "comment"))) {
            return result(BAD_PARAMS, "意见内容不能为空");
        }
        Map<String, String> kept = new LinkedHashMap<>();
        for (String name : p.keySet()) {
            kept.put(name, s(p, name));
        }
        comments.add(kept);
        return result(OK, "提交成功");
    }

    // ---- seed ----

    private Account account(String phone, String accountId, long balance) {
        Account a = new Account();
        a.phone = phone;
        a.accountId = accountId;
        a.balance = balance;
        accounts.put(phone, a);
        return a;
    }

    private Card card(String owner, String bindId, String bank, String lastNo, int prior) {
        Card c = new Card();
        c.owner = owner;
        c.bindId = bindId;
        c.bank = bank;
        c.lastNo = lastNo;
        c.prior = prior;
        c.markId = "M" + bindId;
        cards.add(c);
        return c;
    }

    private Parking parking(String code, String name, String alias, String address, double lat, double lon,
                            int count, int free, String type, String feeType, long monthly, String... fees) {
        Parking k = new Parking();
        k.code = code;
        k.name = name;
        k.alias = alias;
        k.address = address;
        k.lat = lat;
        k.lon = lon;
        k.count = count;
        k.free = free;
        k.type = type;
        k.feeType = feeType;
        k.monthlyPrice = monthly;
        k.fees = fees;
        k.indoor = "1".equals(feeType) ? 1 : 2;
        k.ruleType = "1".equals(type) ? 2 : 1;
        k.fee = "1".equals(type) ? fees[11] : fees[1];
        parkings.add(k);
        return k;
    }

    /** Forgets everything done since start and puts back the seeded data (the key pair stays). */
    public synchronized void reset() {
        accounts.clear(); codes.clear(); cars.clear(); cards.clear(); bills.clear(); parkings.clear();
        monthlies.clear(); orders.clear(); acts.clear(); comments.clear(); uploads.clear(); analytics.clear();
        payMethods.clear();
        payMethods.add(map("fentenixPayType", "3", "id", 1, "payMethodDesc", "支付宝"));
        payMethods.add(map("fentenixPayType", "4", "id", 2, "payMethodDesc", "微信支付"));
        payMethods.add(map("fentenixPayType", "99", "id", 3, "payMethodDesc", "余额支付"));
        nextId = 100;
        String u1 = "13800138000", u2 = "13900139000";
        account(u1, "1001", 50000).loggedIn = true;
        account(u2, "1002", 2000).loggedIn = true;
        parking("1001", "天安门地下停车场", "天安门", "北京市东城区东长安街1号", 39.9087, 116.3975, 200, 35, "2", "1", 30000,
                "首1小时", "10", "08:00-20:00", "5", "20:00-08:00", "2", "全天", "首1小时", "8", "4", "80", "", "08:00-20:00");
        parking("1002", "王府井停车场", "王府井", "北京市东城区王府井大街88号", 39.9140, 116.4100, 120, 8, "2", "2", 0,
                "首2小时", "8", "2小时后", "4", "", "", "", "", "", "", "60", "", "全天");
        parking("1003", "西单停车场", "西单", "北京市西城区西单北大街120号", 39.9070, 116.3740, 80, 0, "1", "1", 20000,
                "", "", "", "", "", "", "", "", "", "", "", "40", "全天");
        parking("1004", "人民广场停车场", "人民广场", "上海市黄浦区人民大道100号", 31.2304, 121.4737, 300, 120, "2", "1", 50000,
                "首1小时", "15", "08:00-22:00", "10", "22:00-08:00", "5", "全天", "首1小时", "12", "8", "120", "", "08:00-22:00");
        car(u1, "京A12345", "1234", "567890");
        car(u1, "京B67890", "2345", "678901");
        car(u2, "沪C11111", "4321", "098765");
        card(u1, "B1", "招商银行", "1234", 1);
        card(u1, "B2", "建设银行", "5678", 0);
        card(u2, "B3", "工商银行", "4321", 1);
        monthly("京A12345", "1001", "6", 30000);
        monthly("京A12345", "1003", "4", 20000);
        long base = 1735689600000L; // 2025-01-01 00:00 UTC
        String[] codes = {"1001", "1002", "1003"};
        for (int i = 0; i < 12; i++) {
            long start = base + i * 3 * 3600_000L;
            bill(u1, i % 2 == 0 ? "京A12345" : "京B67890", codes[i % 3], 500 + 100 * i, start, start + 2 * 3600_000L,
                    start + 2 * 3600_000L + 60_000L, 0);
        }
        acts.add(new String[]{"1", "act1.png", "1"});
        acts.add(new String[]{"2", "act2.png", "0"});
        acts.add(new String[]{"3", "act3.png", "1"});
        acts.add(new String[]{"63c5645d35744e228612ad56d2f66af6", "act4.png", "1"});
    }
}
