// Part of the stand-in back end (see StandInServer): its state, in memory. Accounts, passwords, tokens, codes
// "sent" by SMS or e-mail (no gateway exists: they are written to the log and kept in outbox), bindings,
// profile fields, the evidence each timestamp made (with its token from the stand-in TSA), recharge orders and invoices. Endpoint groups read and change it; tests read it to check what the back end now holds.
package standin.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BackEnd {

    public static final class Account {
        public final String id;
        public String phone;
        public String email;
        public String username;
        public String password;
        public String realName;
        public String idType;
        public String idNumber;
        public String occupation;
        public String inviterCode;
        public boolean frozen;
        /** Third-party sign-ins bound to the account: platform ("qq", "wechat", "weibo") to its user id. */
        public final Map<String, String> thirdParty = new ConcurrentHashMap<>();
        /** Other profile fields by name, as the endpoints that set them call them. */
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        /** Files the account put to addresses the back end gave it (the enterprise licence), by name. */
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        /** The account's messages (Messages), oldest first. */
        public final List<Message> messages = Collections.synchronizedList(new ArrayList<>());

        Account(String id) {
            this.id = id;
        }
    }

    /** One piece of evidence: what timestamp/apply was told of the file, and the token made over its hash. */
    public static final class Evidence {
        public final String id;
        public final Account account;
        /** consumerType: "1" photo, "2" video, "3" sound, "4" web page, "5" screen recording. */
        public String type;
        public String name;
        /** The file's hash as the app sent it (upper-case hex), and its algorithm ("SHA256"). */
        public String hash;
        public String hashAlgorithm;
        public String format;
        public long size;
        public String duration;
        public String lat;
        public String lng;
        public String address;
        public String url;
        public long time;
        /** The DER-encoded RFC 3161 token over the hash. */
        public byte[] token;
        public String remark;
        public String searchName;
        /** When the evidence was deleted from the cloud list (0 while it stands). */
        public long deletedAt;
        /** Other fields by name, as the endpoints that set them call them. */
        public final Map<String, String> fields = new ConcurrentHashMap<>();

        Evidence(String id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    /** A message to an account: "TEXT" (text) or "CARD" (title, body, link); read once the account reads its messages. */
    public static final class Message {
        public final String id;
        public final String kind;
        public String text;
        public String title;
        public String body;
        public String link;
        public long time;
        public boolean read;

        Message(String id, String kind) {
            this.id = id;
            this.kind = kind;
        }
    }

    /**
     * One recharge order (order/createOrder). It stays unpaid: no payment service exists here, so only pay(), which a
     * test calls, marks it paid (no endpoint does). An invoice may be made from it once it is paid.
     */
    public static final class Order {
        public final String id;
        public final Account account;
        /** payTypeId "1" a typed count, "2" a package (comboId); paidMode "1" by count. */
        public String payTypeId;
        public String comboId;
        public String comboName;
        public String amount;
        public String count;
        public String days;
        public String paidMode;
        /** "alipay" or "wxPay", once order/submitOrder was called. */
        public String paymentMethod;
        public long time;
        /** When the order was paid (0 while unpaid). */
        public long paidAt;
        /** True once the wallet's recharge records were opened after it was paid. */
        public boolean read;
        /** The invoice made from it, or null. */
        public Invoice invoice;

        Order(String id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    /** One invoice (invoice/addInvoice), made from paid orders; fields by the names the app sends. */
    public static final class Invoice {
        public final String id;
        public final Account account;
        public final List<Order> orders = new ArrayList<>();
        public final Map<String, String> fields = new ConcurrentHashMap<>();
        public long time;
        /** "0" being issued, "1" issued, "2" reissue asked for (invoice/reopen). */
        public String state = "1";

        Invoice(String id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    private final SecureRandom random = new SecureRandom();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Codes sent and not yet used: phone or e-mail address to code. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, Account> accessTokens = new ConcurrentHashMap<>();
    public final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    /** Every message "sent", as "to: text". */
    public final List<String> outbox = Collections.synchronizedList(new ArrayList<>());
    /** Every piece of evidence by id, in the order made. */
    public final Map<String, Evidence> evidence = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** Shares of cloud evidence by id (Shares). */
    public final Map<String, Shares.Share> shares = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    public final Map<String, Order> orders = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    public final Map<String, Invoice> invoices = Collections.synchronizedMap(new java.util.LinkedHashMap<>());
    /** The OSS objects uploaded (Storage), by object key. */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** The banners of the acquire tab (GET_BANNER), each {imgUrl, link, target}; none unless a test adds them. */
    public final List<Map<String, String>> banners = Collections.synchronizedList(new ArrayList<>());
    /** The APK of a release (ProfileAndSettings.publishRelease), downloaded from rights/download/app.apk (Updates). */
    public volatile byte[] releaseApk = new byte[0];
    /** Judicial cases (case/city_case), each {caseNo, city, court, label, url}; none unless a test adds them. */
    public final List<Map<String, String>> cases = Collections.synchronizedList(new ArrayList<>());
    /** Link reports taken (Reports), each {link, reason, and reasonDetail, phone, email where given}. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public final Tsa tsa = new Tsa();
    /** The entries of the action log (api/actionLog), as the app posted them, with "account". */
    public final List<Map<String, Object>> actionLog = Collections.synchronizedList(new ArrayList<>());
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    void log(String format, Object... args) {
        String line = String.format(format, args);
        log.add(line);
        System.out.println("[stand-in server] " + line);
    }

    public synchronized Account newAccount() {
        Account account = new Account(String.valueOf(100000 + accounts.size() + 1));
        accounts.put(account.id, account);
        return account;
    }

    /** Ids are never given twice, not even after a reset, as a server's are not. */
    private final java.util.concurrent.atomic.AtomicLong evidenceIds = new java.util.concurrent.atomic.AtomicLong(500000);

    public synchronized Evidence newEvidence(Account account) {
        Evidence item = new Evidence(String.valueOf(evidenceIds.incrementAndGet()), account);
        item.time = System.currentTimeMillis();
        evidence.put(item.id, item);
        return item;
    }

    public synchronized Message newMessage(Account account, String kind) {
        Message message = new Message(account.id + "-" + (account.messages.size() + 1), kind);
        message.time = System.currentTimeMillis();
        account.messages.add(message);
        return message;
    }

    public synchronized Order newOrder(Account account) {
        Order order = new Order(String.format("R%d%04d", System.currentTimeMillis(), orders.size() + 1), account);
        order.time = System.currentTimeMillis();
        orders.put(order.id, order);
        return order;
    }

    public synchronized Invoice newInvoice(Account account) {
        Invoice invoice = new Invoice(String.valueOf(700000 + invoices.size() + 1), account);
        invoice.time = System.currentTimeMillis();
        invoices.put(invoice.id, invoice);
        return invoice;
    }

    /**
     * Marks an order paid, as the payment service's notice would, and adds its count to the balance (its days to
     * "day", with the "date" they run to). Only tests call
     * it: the stand-in payment services never pay. False when there is no such order or it was paid already.
     */
    public boolean pay(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        synchronized (order.account) {
            if (order.paidAt != 0) {
                return false;
            }
            order.paidAt = System.currentTimeMillis();
            int balance = Integer.parseInt(order.account.fields.getOrDefault("balance", "0"));
            order.account.fields.put("balance", String.valueOf(balance + Integer.parseInt(order.count)));
            int days = Integer.parseInt(order.days);
            if (days > 0) {
                int day = Integer.parseInt(order.account.fields.getOrDefault("day", "0")) + days;
                order.account.fields.put("day", String.valueOf(day));
                order.account.fields.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT)
                        .format(new java.util.Date(order.paidAt + day * 86400000L)));
            }
        }
        log("order %s paid: account %s gets %s timestamps", order.id, order.account.id, order.count);
        return true;
    }

    /** The account's orders, newest first. */
    public List<Order> ordersOf(Account account) {
        List<Order> list = new ArrayList<>();
        synchronized (orders) {
            for (Order order : orders.values()) {
                if (order.account == account) {
                    list.add(0, order);
                }
            }
        }
        return list;
    }

    /** The account's evidence, newest first; deleted evidence only when asked for. */
    public List<Evidence> evidenceOf(Account account, boolean deleted) {
        List<Evidence> list = new ArrayList<>();
        synchronized (evidence) {
            for (Evidence item : evidence.values()) {
                if (item.account == account && (item.deletedAt != 0) == deleted) {
                    list.add(0, item);
                }
            }
        }
        return list;
    }

    /** The account whose phone, e-mail or user name is the given login name. */
    public Account find(String loginName) {
        if (loginName == null || loginName.isEmpty()) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (loginName.equals(account.phone) || loginName.equalsIgnoreCase(String.valueOf(account.email))
                    || loginName.equals(account.username)) {
                return account;
            }
        }
        return null;
    }

    /** Sends a new six-digit code to a phone number or e-mail address, and returns it. */
    public String sendCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        outbox.add(to + ": " + code);
        log("code for %s: %s", to, code);
        return code;
    }

    /** The last code sent to that address, or null. */
    public String lastCode(String to) {
        return codes.get(to);
    }

    /** True when the code is the one sent to that address; a right code is used up. */
    public boolean useCode(String to, String code) {
        if (to == null || code == null || !code.equals(codes.get(to))) {
            return false;
        }
        codes.remove(to);
        return true;
    }

    /** True when the code matches, without using it up (a check before the step that uses it). */
    public boolean checkCode(String to, String code) {
        return to != null && code != null && code.equals(codes.get(to));
    }

    /** New access and refresh tokens for the account. */
    public String[] issueTokens(Account account) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, account);
        refreshTokens.put(refresh, account);
        return new String[]{access, refresh};
    }

    /** The account of a valid access token, or null. */
    public Account byToken(String accessToken) {
        return accessToken == null ? null : accessTokens.get(accessToken);
    }

    /** Forgets everything (tests start from an empty back end). */
    public void reset() {
        accounts.clear();
        codes.clear();
        accessTokens.clear();
        refreshTokens.clear();
        outbox.clear();
        evidence.clear();
        shares.clear();
        orders.clear();
        invoices.clear();
        actionLog.clear();
        objects.clear();
        banners.clear();
        cases.clear();
        reports.clear();
        releaseApk = new byte[0];
        log.clear();
    }

    public void revoke(Account account) {
        accessTokens.values().removeIf(a -> a == account);
        refreshTokens.values().removeIf(a -> a == account);
    }
}
