package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The stand-in server's state and its calls: one method per MethodName. The state is seed.json
 * as a Gson tree plus the lists that the calls fill in (recharges, complaints, top-ups, transfers).
 */
final class Api {
    static final String BAD_LOGIN = "Invalid user id or password";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
    private static final DateTimeFormatter DASH_DATE = DateTimeFormatter.ofPattern("MM-dd-yyyy", Locale.US);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("hh:mm:ss a", Locale.US);
    private static final DateTimeFormatter HISTORY_TIME = DateTimeFormatter.ofPattern("MM-dd-yyyy hh:mm a", Locale.US);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);

    /** Calls that check no password here (or check it themselves). */
    private static final Set<String> OPEN = Set.of("GetCompanyLogo", "gettbankdetails", "getifsccode",
            "ChangeMyPassword", "register");
    /** Calls whose reply is a JSON array, errors included. */
    private static final Set<String> ARRAY = Set.of("Login", "GetCompanyLogo", "GetCircles", "GetBalance",
            "GetOperators", "GetCompanyDetails");
    /** Calls whose reply spells its status "Status". */
    private static final Set<String> CAPITAL = Set.of("dmrremmitermobileverify", "remittersave", "remittervalidate");
    /** State lists that the seed may leave out. */
    private static final String[] LISTS = {"recharges", "complaints", "topupRequests", "history", "transfers", "remitters"};

    private interface Call { JsonElement run(JsonObject request, JsonObject account); }

    private final Path seedFile;
    private final Map<String, Call> calls = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> otps = new HashMap<>();        // purpose -> OTP
    private final Map<String, String> lastLogin = new HashMap<>();   // client address -> account id
    private JsonObject db;
    private String client = "";
    private int seq;
    private volatile String lastOtp;

    Api(Path seedFile) {
        this.seedFile = seedFile;
        calls.put("Login", this::login);
        calls.put("GetCompanyLogo", (r, a) -> arr(put(ok(""), "Logo", str(company(), "Logo"))));
        calls.put("GetActiveServices", this::activeServices);
        calls.put("GetCircles", this::circles);
        calls.put("Getnews", this::news);
        calls.put("GetBalance", (r, a) -> arr(put(ok(""), "Balance", money(num(a, "Balance")))));
        calls.put("GetOperators", this::operators);
        calls.put("simpleplan", (r, a) -> plans(r, false));
        calls.put("dthplans", (r, a) -> plans(r, true));
        calls.put("roffer", this::offers);
        calls.put("dthcustomerinfo", this::dthCustomerInfo);
        calls.put("fetchbillamount", this::fetchBill);
        calls.put("RechargeRequest", this::recharge);
        calls.put("gettransactionhistory", this::transactionHistory);
        calls.put("raisecomplaint", this::raiseComplaint);
        calls.put("complaintstatus", this::complaintStatus);
        calls.put("GetCompanyDetails", this::companyDetails);
        calls.put("topuprequest", this::topupRequest);
        calls.put("getparentbankdetails", this::parentBanks);
        calls.put("topuptransfer", this::topupTransfer);
        calls.put("topuprequesthistory", this::topupHistory);
        calls.put("ChangeMyPassword", this::changePassword);
        calls.put("updateprofiledetail", this::updateProfile);
        calls.put("register", this::register);
        calls.put("dmrremmitermobileverify", this::remitterLookup);
        calls.put("remittersave", this::remitterSave);
        calls.put("remittervalidate", this::remitterValidate);
        calls.put("cashoutregistration", this::dmrRegistration);
        calls.put("gettbankdetails", this::banks);
        calls.put("getifsccode", this::ifsc);
        calls.put("addbenificisary", this::addBeneficiary);
        calls.put("deletedmrotp", this::deleteBeneficiaryOtp);
        calls.put("verifyotpfordeletebeneficiary", this::deleteBeneficiary);
        calls.put("verifyaccountcharge", (r, a) -> put(ok(""), "ChargedAmount", money(verifyCharge())));
        calls.put("verifyaccountbyifsc", this::verifyAccount);
        calls.put("totalpayamount", this::totalPayAmount);
        calls.put("fundtransfer", this::fundTransfer);
        calls.put("cashoutsummary", this::cashoutSummary);
        calls.put("earningreport", this::earningReport);
        calls.put("GetDiscountStructure", this::discountStructure);
        reset();
    }

    synchronized void reset() {
        try {
            db = new Gson().fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + seedFile.toAbsolutePath(), e);
        }
        for (String list : LISTS) if (!db.has(list)) db.add(list, new JsonArray());
        otps.clear();
        lastLogin.clear();
        seq = 0;
        lastOtp = null;
    }

    String lastOtp() { return lastOtp; }

    /** Runs one call; the reply is computed from the state under this object's lock. */
    synchronized JsonElement call(String method, JsonObject request, String clientAddress) {
        Call call = calls.get(method);
        if (call == null) return err("Unknown method");
        client = clientAddress;
        JsonObject account = null;
        if (!OPEN.contains(method)) {
            account = authenticate(request);
            if (account == null) return failure(method, request);
        }
        return call.run(request, account);
    }

    // ---------------------------------------------------------------- auth and lookups

    private JsonObject authenticate(JsonObject r) {
        String id = first(str(r, "UserID"), str(r, "userId"));
        String password = first(str(r, "Password"), str(r, "password"));
        JsonObject a = account(id);
        if (a == null || id.isEmpty() || !str(a, "Password").equals(password)) return null;
        lastLogin.put(client, str(a, "UserID"));
        return a;
    }

    /** The reply for a refused request, in the call's shape. */
    private JsonElement failure(String method, JsonObject r) {
        if (ARRAY.contains(method)) return arr(err(BAD_LOGIN));
        if (CAPITAL.contains(method)) return capital("1", "ERR", BAD_LOGIN);
        JsonObject o = err(BAD_LOGIN);
        if (method.equals("gettransactionhistory")) {
            LocalDate day = day(str(r, "Date"));
            JsonObject dated = new JsonObject();
            dated.addProperty("Date", (day == null ? LocalDate.now() : day).format(DATE));
            o.entrySet().forEach(e -> dated.add(e.getKey(), e.getValue()));
            o = dated;
        }
        if (Set.of("gettransactionhistory", "complaintstatus", "topuprequesthistory").contains(method)) o.add("data", new JsonArray());
        if (method.equals("roffer")) o.add("data", JsonNull.INSTANCE);
        return o;
    }

    /** An account by its id (any case) or its mobile number. */
    private JsonObject account(String idOrMobile) {
        String key = idOrMobile == null ? "" : idOrMobile.trim();
        if (key.isEmpty()) return null;
        for (JsonObject a : list("accounts"))
            if (str(a, "UserID").equalsIgnoreCase(key) || str(a, "Mobile").equals(key)) return a;
        return null;
    }

    private JsonObject operator(String id) {
        for (JsonObject o : list("operators")) if (str(o, "OperatorID").equals(id.trim())) return o;
        return null;
    }

    private JsonObject company() { return db.getAsJsonObject("company"); }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(name)) out.add(e.getAsJsonObject());
        return out;
    }

    /** The rows of a state list that belong to an account, newest first. */
    private List<JsonObject> mine(String name, JsonObject account) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(name)) if (str(o, "account").equals(str(account, "UserID"))) out.add(0, o);
        return out;
    }

    /** Service type tabs: "3" also covers 4 (datacard postpaid), "6" covers 6 to 9 (bills). */
    private static boolean inTab(String tab, int type) {
        if (tab.equals("3")) return type == 3 || type == 4;
        if (tab.equals("6")) return type >= 6 && type <= 9;
        return tab.equals(String.valueOf(type));
    }

    private static String name(JsonObject a) { return (str(a, "FirstName") + " " + str(a, "LastName")).trim(); }

    private String nextId(String prefix) { return prefix + (100000 + ++seq); }

    private String issueOtp(String purpose, String what) {
        String otp = String.format("%06d", random.nextInt(1_000_000));
        otps.put(purpose, otp);
        lastOtp = otp;
        System.out.println("OTP for " + what + ": " + otp);
        return otp;
    }

    private boolean otpMatches(String purpose, String given) {
        String otp = otps.get(purpose);
        if (otp == null || !otp.equals(given.trim())) return false;
        otps.remove(purpose);
        return true;
    }

    // ---------------------------------------------------------------- sign-in, dashboard, profile

    private JsonElement login(JsonObject r, JsonObject a) { return arr(profile(a, "Login successful")); }

    private JsonObject profile(JsonObject a, String message) {
        JsonObject o = ok(message);
        for (String k : new String[] {"UserID", "Mobile", "Password", "PackageID"}) o.addProperty(k, str(a, k));
        o.addProperty("Name", name(a));
        for (String k : new String[] {"FirstName", "LastName", "Email", "Address"}) o.addProperty(k, str(a, k));
        o.addProperty("Logo", str(company(), "Logo"));
        o.addProperty("IPAddress", client);
        return o;
    }

    private JsonElement activeServices(JsonObject r, JsonObject a) {
        JsonArray data = new JsonArray();
        JsonArray types = db.getAsJsonObject("packages").getAsJsonArray(str(a, "PackageID"));
        if (types != null) for (JsonElement t : types) {
            JsonObject s = new JsonObject();
            s.addProperty("ServiceTypeID", t.getAsString());
            s.addProperty("ServiceTypeName", str(db.getAsJsonObject("serviceTypes"), t.getAsString()));
            data.add(s);
        }
        if (data.size() == 0) return err("No services are active for this account");
        return put(ok("Active services"), "data", data);
    }

    private JsonElement circles(JsonObject r, JsonObject a) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list("circles")) {
            JsonObject o = ok("");
            for (String k : new String[] {"CircleID", "CircleName", "CircleCode"}) o.addProperty(k, str(c, k));
            out.add(o);
        }
        return out.size() > 0 ? out : arr(err("No circles found"));
    }

    private JsonElement news(JsonObject r, JsonObject a) {
        JsonArray news = db.getAsJsonArray("news");
        return news.size() > 0 ? put(ok("News"), "data", news.deepCopy()) : err("No news");
    }

    private JsonElement companyDetails(JsonObject r, JsonObject a) {
        JsonObject o = ok("");
        for (String k : new String[] {"Email", "SupportNo", "CustomerCareNo"}) o.addProperty(k, str(company(), k));
        return arr(o);
    }

    private JsonElement changePassword(JsonObject r, JsonObject unused) {
        JsonObject a = account(str(r, "UserID"));
        if (a == null) return err(BAD_LOGIN);
        if (!str(a, "Password").equals(str(r, "OldPassword"))) return err("Old password is incorrect");
        String next = str(r, "NewPassword").trim();
        if (next.isEmpty()) return err("New password is required");
        a.addProperty("Password", next);
        return ok("Password changed successfully");
    }

    private JsonElement updateProfile(JsonObject r, JsonObject a) {
        String[] keys = {"FirstName", "LastName", "Email", "Address"};
        for (String k : keys) if (str(r, k).trim().isEmpty()) return err("All fields are required");
        for (String k : keys) a.addProperty(k, str(r, k).trim());
        return ok("Profile updated successfully");
    }

    /** Form fields Method=register, First_name, Surname, Email, Mobile, Password. */
    private JsonElement register(JsonObject r, JsonObject unused) {
        JsonObject parent = account(lastLogin.get(client));
        if (parent == null) return err("Please sign in first");
        if (str(parent, "UserID").toUpperCase(Locale.ROOT).startsWith("RT")) return err("A retailer cannot create retailers");
        String[] keys = {"First_name", "Surname", "Email", "Mobile", "Password"};
        for (String k : keys) if (str(r, k).trim().isEmpty()) return err("All fields are required");
        String mobile = str(r, "Mobile").trim();
        if (account(mobile) != null) return err("Mobile number is already registered");
        int max = 0;
        for (JsonObject a : list("accounts")) max = Math.max(max, Integer.parseInt("0" + str(a, "UserID").replaceAll("\\D", "")));
        JsonObject a = new JsonObject();
        a.addProperty("UserID", "RT" + (max + 1));
        a.addProperty("Mobile", mobile);
        a.addProperty("Password", str(r, "Password").trim());
        a.addProperty("FirstName", str(r, "First_name").trim());
        a.addProperty("LastName", str(r, "Surname").trim());
        a.addProperty("Email", str(r, "Email").trim());
        a.addProperty("Address", "");
        a.addProperty("PackageID", str(parent, "PackageID"));
        a.add("Balance", num(0));
        a.addProperty("Parent", str(parent, "UserID"));
        a.addProperty("dmrRegistered", false);
        a.add("banks", new JsonArray());
        db.getAsJsonArray("accounts").add(a);
        return profile(a, "Retailer " + str(a, "UserID") + " created successfully");
    }

    // ---------------------------------------------------------------- operators, plans, offers, bills

    private JsonElement operators(JsonObject r, JsonObject a) {
        JsonArray out = new JsonArray();
        for (JsonObject op : list("operators")) {
            if (!str(op, "SeviceTypeID").equals(str(r, "ServiceTypeID").trim())) continue;
            JsonObject o = ok("");
            o.addProperty("OperatorCode", str(op, "OperatorCode"));
            o.addProperty("OperatorID", op.get("OperatorID").getAsInt());
            o.addProperty("OperatorName", str(op, "OperatorName"));
            o.addProperty("Operatorlogo", str(op, "Operatorlogo"));
            o.addProperty("SeviceTypeID", op.get("SeviceTypeID").getAsInt());
            out.add(o);
        }
        return out.size() > 0 ? out : arr(err("No operators found for this service"));
    }

    private JsonElement plans(JsonObject r, boolean dth) {
        JsonObject op = operator(str(r, "operator"));
        JsonObject byCircle = op == null ? null : db.getAsJsonObject("plans").getAsJsonObject(str(op, "OperatorID"));
        JsonObject records = null;
        if (byCircle != null) {
            if (!dth) records = byCircle.getAsJsonObject(str(r, "cricle").trim());
            if (records == null) records = byCircle.getAsJsonObject("any");
        }
        if (records == null || records.size() == 0) return err("No plans found");
        JsonObject data = new JsonObject();
        data.add("records", records.deepCopy());
        return put(ok("Plans found"), "data", data);
    }

    private JsonElement offers(JsonObject r, JsonObject a) {
        String number = str(r, "mobile").trim();
        JsonObject op = operator(str(r, "operator"));
        JsonArray offers = op == null ? null : db.getAsJsonObject("offers").getAsJsonArray(str(op, "OperatorID"));
        String problem = !number.matches("\\d{10}") ? "Enter a valid 10 digit mobile number"
                : offers == null || offers.size() == 0 ? "No offers found for this number" : null;
        if (problem != null) return put(err(problem), "data", JsonNull.INSTANCE);
        JsonObject data = new JsonObject();
        data.addProperty("operator", str(op, "OperatorName"));
        data.add("records", offers.deepCopy());
        data.addProperty("status", 1);
        data.addProperty("tel", number);
        data.addProperty("time", 0.12);
        JsonObject o = new JsonObject();
        o.addProperty("message", "Offers found");
        o.addProperty("status", "0");
        o.add("data", data);
        return o;
    }

    private JsonElement dthCustomerInfo(JsonObject r, JsonObject a) {
        String vc = str(r, "VCnumber").trim(), opId = str(r, "operator").trim();
        JsonObject sub = null;
        for (JsonObject s : list("dthSubscribers"))
            if (str(s, "VCnumber").equals(vc) && str(s, "operator").equals(opId)) sub = s;
        if (sub == null) return err("Subscriber not found");
        JsonObject rec = new JsonObject();
        for (String k : new String[] {"customerName", "status", "lastrechargedate", "lastrechargeamount",
                "nextRechargeDate", "monthlyRecharge", "balance", "planname"}) rec.addProperty(k, str(sub, k));
        List<JsonObject> recharges = list("recharges");
        for (int i = recharges.size() - 1; i >= 0; i--) {
            JsonObject t = recharges.get(i);
            if (str(t, "mobileNo").equals(vc) && str(t, "operatorId").equals(opId)) {
                rec.addProperty("lastrechargedate", str(t, "date"));
                rec.addProperty("lastrechargeamount", money(num(t, "rechargeAmount")));
                break;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("operator", str(operator(opId), "OperatorName"));
        data.addProperty("tel", str(sub, "tel"));
        data.add("records", arr(rec));
        JsonObject o = new JsonObject();
        o.addProperty("message", "Customer info found");
        o.addProperty("status", "0");
        o.add("data", data);
        return o;
    }

    private JsonObject bill(String operatorId, String caNumber) {
        for (JsonObject b : list("bills"))
            if (str(b, "operatorId").equals(operatorId.trim()) && str(b, "caNumber").equalsIgnoreCase(caNumber.trim())) return b;
        return null;
    }

    private JsonElement fetchBill(JsonObject r, JsonObject a) {
        JsonObject b = bill(str(r, "operatorId"), str(r, "caNumber"));
        if (b == null) return err("Invalid consumer number");
        if (b.get("paid").getAsBoolean()) return err("No bill due for this consumer number");
        JsonObject o = ok("Bill amount fetched");
        o.add("amount", num(num(b, "amount")));
        o.addProperty("circle", str(b, "circle"));
        o.addProperty("customerName", str(b, "customerName"));
        return o;
    }

    // ---------------------------------------------------------------- recharges, history, complaints, earnings

    private JsonElement recharge(JsonObject r, JsonObject a) {
        JsonObject op = operator(str(r, "Operator"));
        if (op == null) return err("Invalid operator");
        String number = str(r, "Number").trim();
        if (number.isEmpty()) return err("Enter the mobile number or id");
        double amount = amount(str(r, "Amount"));
        if (!(amount > 0)) return err("Enter a valid amount");
        if (num(a, "Balance") < amount) return err("Insufficient balance");
        a.add("Balance", num(num(a, "Balance") - amount));
        LocalDateTime now = LocalDateTime.now();
        JsonObject t = new JsonObject();
        t.addProperty("transID", nextId("TXN"));
        t.addProperty("account", str(a, "UserID"));
        t.addProperty("serviceType", str(op, "SeviceTypeID"));
        t.addProperty("operatorId", str(op, "OperatorID"));
        t.addProperty("operator", str(op, "Operatorlogo"));
        t.addProperty("mobileNo", number);
        t.add("rechargeAmount", num(amount));
        t.addProperty("date", now.format(DATE));
        t.addProperty("time", now.format(TIME));
        t.addProperty("status", "Success");
        t.addProperty("disputeStatus", "NoComplaints");
        t.addProperty("disputeRemark", "");
        t.add("earned", num(amount * num(op, "discount") / 100));
        db.getAsJsonArray("recharges").add(t);
        for (String ca : new String[] {number, str(r, "CANumber")}) {
            JsonObject b = ca.trim().isEmpty() ? null : bill(str(op, "OperatorID"), ca);
            if (b != null) b.addProperty("paid", true);
        }
        JsonObject o = ok("Recharge successful");
        o.addProperty("Number", number);
        o.addProperty("Amount", money(amount));
        o.addProperty("RechargeStatus", "Success");
        o.addProperty("TransactionID", str(t, "transID"));
        return o;
    }

    private JsonElement transactionHistory(JsonObject r, JsonObject a) {
        LocalDate day = day(str(r, "Date"));
        String date = (day == null ? LocalDate.now() : day).format(DATE);
        JsonArray data = new JsonArray();
        for (JsonObject t : mine("recharges", a)) {
            if (!str(t, "date").equals(date) || !inTab(str(r, "ServiceTypeId").trim(), t.get("serviceType").getAsInt())) continue;
            JsonObject o = new JsonObject();
            for (String k : new String[] {"date", "disputeRemark", "disputeStatus", "mobileNo", "operator"}) o.addProperty(k, str(t, k));
            o.add("rechargeAmount", t.get("rechargeAmount"));
            for (String k : new String[] {"serviceType", "status", "time", "transID"}) o.addProperty(k, str(t, k));
            data.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("Date", date);
        o.addProperty("status", data.size() > 0 ? "0" : "1");
        o.addProperty("message", data.size() > 0 ? "Transactions found" : "No transactions found");
        o.add("data", data);
        return o;
    }

    private JsonElement raiseComplaint(JsonObject r, JsonObject a) {
        String txn = str(r, "TransactionID").trim(), remark = str(r, "Remark").trim();
        JsonObject t = null;
        for (JsonObject x : mine("recharges", a)) if (str(x, "transID").equalsIgnoreCase(txn)) t = x;
        if (t == null) return err("Transaction not found");
        if (!str(t, "disputeStatus").equals("NoComplaints")) return err("Complaint already raised");
        if (remark.isEmpty()) return err("Please enter a remark");
        t.addProperty("disputeStatus", "Requested");
        t.addProperty("disputeRemark", remark);
        JsonObject c = new JsonObject();
        c.addProperty("ComplaintID", nextId("CMP"));
        c.addProperty("TransactionID", str(t, "transID"));
        c.addProperty("Mobile", str(t, "mobileNo"));
        c.add("Amount", t.get("rechargeAmount"));
        c.addProperty("Remark", remark);
        c.addProperty("Status", "Requested");
        c.addProperty("Date", LocalDate.now().format(DATE));
        c.addProperty("account", str(a, "UserID"));
        db.getAsJsonArray("complaints").add(c);
        return ok("Complaint " + str(c, "ComplaintID") + " raised");
    }

    private JsonElement complaintStatus(JsonObject r, JsonObject a) {
        JsonArray data = new JsonArray();
        for (JsonObject c : mine("complaints", a)) data.add(without(c, "account"));
        return put(data.size() > 0 ? ok("Complaints found") : err("No complaints found"), "data", data);
    }

    private JsonElement earningReport(JsonObject r, JsonObject a) {
        String asked = str(r, "Date").trim();
        JsonArray data = new JsonArray();
        if (asked.isEmpty()) {
            TreeMap<LocalDate, double[]> days = new TreeMap<>();
            for (JsonObject t : mine("recharges", a)) {
                double[] sum = days.computeIfAbsent(LocalDate.parse(str(t, "date"), DATE), d -> new double[2]);
                sum[0] += num(t, "rechargeAmount");
                sum[1] += num(t, "earned");
            }
            int id = 0;
            for (Map.Entry<LocalDate, double[]> e : days.descendingMap().entrySet())
                data.add(earning(String.valueOf(++id), e.getKey().format(DATE), e.getValue()[0], e.getValue()[1]));
        } else {
            LocalDate day = day(asked);
            for (JsonObject t : mine("recharges", a))
                if (day != null && str(t, "date").equals(day.format(DATE)))
                    data.add(earning(str(t, "transID"), str(t, "time"), num(t, "rechargeAmount"), num(t, "earned")));
        }
        return data.size() > 0 ? put(ok("Earnings found"), "data", data) : err("No records found");
    }

    private static JsonObject earning(String id, String date, double sales, double charges) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("date", date);
        o.addProperty("sales", money(sales));
        o.addProperty("charges", money(charges));
        return o;
    }

    private JsonElement discountStructure(JsonObject r, JsonObject a) {
        JsonArray data = new JsonArray();
        for (JsonObject op : list("operators")) {
            if (!inTab(str(r, "ServiceTypeID").trim(), op.get("SeviceTypeID").getAsInt())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", str(op, "OperatorID"));
            o.addProperty("operator", str(op, "OperatorName"));
            o.addProperty("discount", money(num(op, "discount")) + " %");
            data.add(o);
        }
        return data.size() > 0 ? put(ok("Discount structure"), "data", data) : err("No discount structure for this service");
    }

    // ---------------------------------------------------------------- top-ups

    private JsonElement topupRequest(JsonObject r, JsonObject a) {
        double amount = amount(str(r, "Amount"));
        if (!(amount > 0)) return err("Enter a valid amount");
        JsonObject t = new JsonObject();
        t.addProperty("ref", nextId("TR"));
        t.addProperty("account", str(a, "UserID"));
        t.addProperty("parent", str(a, "Parent"));
        t.add("amount", num(amount));
        t.addProperty("mode", str(r, "PaymentMode"));
        t.addProperty("reference", str(r, "ReferenceNo"));
        t.addProperty("remark", str(r, "Remark"));
        t.addProperty("date", LocalDateTime.now().format(STAMP));
        db.getAsJsonArray("topupRequests").add(t);
        return ok("Top-up request " + str(t, "ref") + " sent");
    }

    private JsonElement parentBanks(JsonObject r, JsonObject a) {
        JsonObject parent = account(str(a, "Parent"));
        JsonArray banks = (parent == null ? company() : parent).getAsJsonArray("banks");
        if (banks == null || banks.size() == 0) return err("No bank details found");
        return put(ok("Bank details"), "Data", banks.deepCopy());
    }

    private JsonElement topupTransfer(JsonObject r, JsonObject a) {
        JsonObject member = account(str(r, "Mobile"));
        if (member == null || !str(member, "Parent").equals(str(a, "UserID"))) return err("Member not found in your downline");
        double amount = amount(str(r, "Amount"));
        if (!(amount > 0)) return err("Enter a valid amount");
        if (num(a, "Balance") < amount) return err("Insufficient balance");
        a.add("Balance", num(num(a, "Balance") - amount));
        member.add("Balance", num(num(member, "Balance") + amount));
        String id = nextId("TT");
        history(a, member, "Dr", amount, id, "Top-up transfer to " + str(member, "UserID"));
        history(member, a, "Cr", amount, id, "Top-up transfer from " + str(a, "UserID"));
        return ok("Rs " + money(amount) + " transferred to " + str(member, "UserID"));
    }

    private void history(JsonObject account, JsonObject other, String factor, double amount, String id, String narration) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject h = new JsonObject();
        h.addProperty("account", str(account, "UserID"));
        h.addProperty("day", now.toLocalDate().toString());
        h.add("balance", account.get("Balance"));
        h.addProperty("date", now.format(HISTORY_TIME));
        h.addProperty("factor", factor);
        h.addProperty("memberid", str(other, "UserID"));
        h.addProperty("name", name(other));
        h.addProperty("narration", narration);
        h.add("topUpAmount", num(amount));
        h.addProperty("transactionID", id);
        db.getAsJsonArray("history").add(h);
    }

    private JsonElement topupHistory(JsonObject r, JsonObject a) {
        LocalDate from = day(str(r, "FromDate")), to = day(str(r, "ToDate"));
        int page = Math.max(0, (int) amount("0" + str(r, "NoOfRecords").trim()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : mine("history", a)) {
            LocalDate d = LocalDate.parse(str(h, "day"));
            if ((from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to))) rows.add(h);
        }
        JsonArray data = new JsonArray();
        for (int i = page * 10; i < Math.min(rows.size(), page * 10 + 10); i++) data.add(without(rows.get(i), "account", "day"));
        return put(data.size() > 0 ? ok("Records found") : err("No records found"), "data", data);
    }

    // ---------------------------------------------------------------- money transfer

    private double verifyCharge() { return num(db.getAsJsonObject("dmr"), "verifyCharge"); }

    private double transferCharge(double amount) {
        JsonObject c = db.getAsJsonObject("dmr").getAsJsonObject("transferCharge");
        return round(Math.max(num(c, "minimum"), amount * num(c, "percent") / 100));
    }

    private double remaining(JsonObject rem) {
        return round(num(db.getAsJsonObject("dmr"), "monthlyLimit") - num(rem, "consumed"));
    }

    private JsonObject remitter(String mobile) {
        for (JsonObject x : list("remitters")) if (str(x, "mobile").equals(mobile.trim())) return x;
        return null;
    }

    private JsonObject remitterById(String id) {
        for (JsonObject x : list("remitters")) if (str(x, "id").equals(id.trim())) return x;
        return null;
    }

    /** A remitter's beneficiary by account number, else by id. */
    private static JsonObject beneficiary(JsonObject rem, String id, String account) {
        JsonObject byId = null;
        for (JsonElement e : rem.getAsJsonArray("beneficiaries")) {
            JsonObject b = e.getAsJsonObject();
            if (!account.trim().isEmpty() && str(b, "account").equals(account.trim())) return b;
            if (!id.trim().isEmpty() && str(b, "id").equals(id.trim())) byId = b;
        }
        return byId;
    }

    private JsonObject bank(String id) {
        for (JsonObject b : list("banks"))
            if (str(b, "id").equals(id.trim())) return b;
        return null;
    }

    private static JsonObject capital(String status, String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Status", status);
        o.addProperty("statuscode", code);
        o.addProperty("message", message);
        return o;
    }

    /** The remitter reply with statuscode TXN: remitter, its limit and its beneficiaries. */
    private JsonObject remitterReply(JsonObject rem, String message) {
        double limit = num(db.getAsJsonObject("dmr"), "monthlyLimit");
        JsonObject m = new JsonObject();
        m.addProperty("id", str(rem, "id"));
        m.addProperty("name", (str(rem, "firstName") + " " + str(rem, "lastName")).trim());
        for (String k : new String[] {"mobile", "address", "pincode", "city", "state", "kycstatus"}) m.addProperty(k, str(rem, k));
        m.addProperty("consumedlimit", money(num(rem, "consumed")));
        m.addProperty("remaininglimit", money(remaining(rem)));
        m.addProperty("kycdocs", "");
        m.addProperty("is_verified", rem.get("verified").getAsBoolean() ? 1 : 0);
        m.addProperty("perm_txn_limit", money(remaining(rem)));
        JsonObject lim = new JsonObject();
        lim.addProperty("total", money(limit));
        lim.addProperty("consumed", money(num(rem, "consumed")));
        lim.addProperty("remaining", money(remaining(rem)));
        JsonArray bens = new JsonArray();
        for (JsonElement e : rem.getAsJsonArray("beneficiaries")) {
            JsonObject b = e.getAsJsonObject(), o = new JsonObject();
            for (String k : new String[] {"id", "name", "mobile", "account", "bank"}) o.addProperty(k, str(b, k));
            o.addProperty("status", b.get("verified").getAsBoolean() ? "1" : "0");
            for (String k : new String[] {"last_success_date", "last_success_name", "last_success_imps", "ifsc"}) o.addProperty(k, str(b, k));
            o.addProperty("imps", "1");
            bens.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("remitter", m);
        data.add("remitter_limit", arr(put(new JsonObject(), "limit", lim)));
        data.add("beneficiary", bens);
        JsonObject o = capital("0", "TXN", message);
        o.add("data", data);
        return o;
    }

    private JsonObject notRegistered() {
        return capital("2", "ANR", "Agent not registered for money transfer, please register first");
    }

    private JsonElement remitterLookup(JsonObject r, JsonObject a) {
        if (!a.get("dmrRegistered").getAsBoolean()) return notRegistered();
        String mobile = str(r, "RemitterMobile").trim();
        if (!mobile.matches("\\d{10}")) return capital("1", "ERR", "Enter a valid 10 digit remitter mobile number");
        JsonObject rem = remitter(mobile);
        if (rem == null) return capital("0", "RNF", "Remitter not registered");
        if (rem.get("verified").getAsBoolean()) return remitterReply(rem, "Remitter found");
        issueOtp("remitter:" + mobile, "remitter " + mobile);
        return remitterReply(rem, "OTP sent to remitter mobile");
    }

    private JsonElement remitterSave(JsonObject r, JsonObject a) {
        if (!a.get("dmrRegistered").getAsBoolean()) return notRegistered();
        String mobile = str(r, "RemitterMobile").trim(), first = str(r, "FirstName").trim(), last = str(r, "LastName").trim();
        if (!mobile.matches("\\d{10}")) return capital("1", "ERR", "Enter a valid 10 digit remitter mobile number");
        if (first.isEmpty() || last.isEmpty()) return capital("1", "ERR", "First and last name are required");
        JsonObject rem = remitter(mobile);
        if (rem != null && rem.get("verified").getAsBoolean()) return capital("1", "ERR", "Remitter already registered");
        if (rem == null) {
            rem = new JsonObject();
            rem.addProperty("id", nextId("R"));
            rem.addProperty("mobile", mobile);
            for (String k : new String[] {"address", "pincode", "city", "state"}) rem.addProperty(k, "");
            rem.addProperty("kycstatus", "0");
            rem.addProperty("verified", false);
            rem.add("consumed", num(0));
            rem.add("beneficiaries", new JsonArray());
            rem.addProperty("agent", str(a, "UserID"));
            db.getAsJsonArray("remitters").add(rem);
        }
        rem.addProperty("firstName", first);
        rem.addProperty("lastName", last);
        issueOtp("remitter:" + mobile, "remitter " + mobile);
        return remitterReply(rem, "OTP sent to remitter mobile");
    }

    private JsonElement remitterValidate(JsonObject r, JsonObject a) {
        if (!a.get("dmrRegistered").getAsBoolean()) return notRegistered();
        String mobile = str(r, "RemitterMobile").trim(), id = str(r, "RemitterID").trim();
        JsonObject rem = remitter(mobile);
        if (rem == null || (!id.isEmpty() && !str(rem, "id").equals(id))) return capital("1", "ERR", "Remitter not found");
        if (!otpMatches("remitter:" + mobile, str(r, "Otp"))) return capital("1", "ERR", "Invalid OTP");
        rem.addProperty("verified", true);
        return remitterReply(rem, "Remitter verified successfully");
    }

    private JsonElement dmrRegistration(JsonObject r, JsonObject a) {
        for (String k : new String[] {"Name", "Address", "Pincode"}) if (str(r, k).trim().isEmpty()) return err("All fields are required");
        a.addProperty("dmrRegistered", true);
        a.addProperty("dmrName", str(r, "Name").trim());
        a.addProperty("dmrAddress", str(r, "Address").trim());
        a.addProperty("dmrPincode", str(r, "Pincode").trim());
        return ok("Registered for money transfer successfully");
    }

    private JsonElement banks(JsonObject r, JsonObject a) {
        JsonArray data = new JsonArray();
        for (JsonObject b : list("banks")) data.add(without(b, "ifsc"));
        return put(ok("Banks"), "data", data);
    }

    private JsonElement ifsc(JsonObject r, JsonObject a) {
        JsonObject b = bank(str(r, "BankID"));
        return b == null ? err("Bank not found") : put(ok("IFSC found"), "IfscCode", str(b, "ifsc"));
    }

    private JsonElement addBeneficiary(JsonObject r, JsonObject a) {
        JsonObject rem = remitter(str(r, "RMoboile"));
        if (rem == null) return err("Remitter not found");
        if (!rem.get("verified").getAsBoolean()) return err("Remitter is not verified");
        JsonObject bank = bank(str(r, "BBank"));
        if (bank == null) return err("Please select a valid bank");
        String account = str(r, "BAccountNO").trim(), ifsc = str(r, "BIFSC").trim(), name = str(r, "BName").trim();
        if (account.isEmpty()) return err("Account number is required");
        if (ifsc.isEmpty()) return err("IFSC code is required");
        if (name.isEmpty()) return err("Beneficiary name is required");
        if (beneficiary(rem, "", account) != null) return err("Beneficiary with this account already exists");
        JsonObject b = new JsonObject();
        b.addProperty("id", nextId("B"));
        b.addProperty("name", name);
        b.addProperty("mobile", str(r, "BMobile").trim());
        b.addProperty("account", account);
        b.addProperty("bank", str(bank, "bank_name"));
        b.addProperty("ifsc", ifsc.toUpperCase(Locale.ROOT));
        b.addProperty("verified", false);
        for (String k : new String[] {"last_success_date", "last_success_name", "last_success_imps"}) b.addProperty(k, "");
        rem.getAsJsonArray("beneficiaries").add(b);
        return ok("Beneficiary added successfully");
    }

    private JsonElement deleteBeneficiaryOtp(JsonObject r, JsonObject a) {
        JsonObject rem = remitter(str(r, "RMobile"));
        if (rem == null) return err("Remitter not found");
        String account = str(r, "BAccountNo").trim();
        if (account.isEmpty() || beneficiary(rem, "", account) == null) return err("Beneficiary not found");
        issueOtp("delete:" + str(rem, "mobile") + ":" + account, "deleting beneficiary " + account);
        return put(ok("OTP sent to remitter mobile"), "BAccount", account);
    }

    private JsonElement deleteBeneficiary(JsonObject r, JsonObject a) {
        JsonObject rem = remitter(str(r, "RMobile"));
        String account = str(r, "BAccountNo").trim();
        JsonObject b = rem == null || account.isEmpty() ? null : beneficiary(rem, "", account);
        if (b == null) return err("Beneficiary not found");
        if (!otpMatches("delete:" + str(rem, "mobile") + ":" + account, str(r, "OTP"))) return err("Invalid OTP");
        rem.getAsJsonArray("beneficiaries").remove(b);
        return ok("Beneficiary deleted successfully");
    }

    private JsonElement verifyAccount(JsonObject r, JsonObject a) {
        String account = str(r, "AccountNo").trim(), ifsc = str(r, "IFSCCode").trim();
        JsonObject found = null;
        for (JsonObject x : list("bankAccounts"))
            if (str(x, "account").equals(account) && str(x, "ifsc").equalsIgnoreCase(ifsc)) found = x;
        if (found == null) return err("Account not found");
        double charge = verifyCharge();
        if (num(a, "Balance") < charge) return err("Insufficient balance");
        a.add("Balance", num(num(a, "Balance") - charge));
        JsonObject rem = remitter(str(r, "RemitterMobile"));
        if (rem == null) rem = remitterById(str(r, "RemitterID"));
        JsonObject b = rem == null ? null : beneficiary(rem, "", account);
        if (b != null) b.addProperty("verified", true);
        return put(ok("Account verified"), "Name", str(found, "name"));
    }

    private JsonElement totalPayAmount(JsonObject r, JsonObject a) {
        double amount = amount(str(r, "Amount"));
        if (!(amount > 0)) return err("Enter a valid amount");
        JsonObject rem = remitterById(str(r, "remitter_id"));
        if (rem == null) return err("Remitter not found");
        if (amount > remaining(rem)) return err("Amount exceeds the remitter's remaining limit of " + money(remaining(rem)));
        return ok(money(amount + transferCharge(amount)));
    }

    private JsonElement fundTransfer(JsonObject r, JsonObject a) {
        double amount = amount(str(r, "Amount"));
        if (!(amount > 0)) return err("Enter a valid amount");
        if (amount != amount(str(r, "ConfirmAmount"))) return err("Amount and confirm amount do not match");
        JsonObject rem = remitter(str(r, "RMoboile"));
        if (rem == null) return err("Remitter not found");
        JsonObject b = beneficiary(rem, str(r, "BID").trim(), str(r, "BAccountNO"));
        if (b == null) return err("Beneficiary not found");
        if (amount > remaining(rem)) return err("Amount exceeds the remitter's remaining limit of " + money(remaining(rem)));
        double charge = transferCharge(amount), total = round(amount + charge), before = num(a, "Balance");
        if (before < total) return err("Insufficient balance");
        a.add("Balance", num(before - total));
        rem.add("consumed", num(num(rem, "consumed") + amount));
        String id = nextId("MT"), utr = String.valueOf(400000000000L + seq), when = LocalDateTime.now().format(STAMP);
        b.addProperty("last_success_date", when);
        b.addProperty("last_success_name", str(b, "name"));
        b.addProperty("last_success_imps", utr);
        JsonObject t = new JsonObject();
        t.addProperty("account", str(a, "UserID"));
        t.add("apichargedAmt", num(charge));
        t.addProperty("accountNo", str(b, "account"));
        t.addProperty("addDate", when);
        t.add("adminProfit", num(0));
        t.add("amount", num(amount));
        t.add("balance", a.get("Balance"));
        t.addProperty("bankName", str(b, "bank"));
        t.addProperty("beneficiaryName", str(b, "name"));
        t.add("dtProfit", num(0));
        t.addProperty("failedDate", "");
        t.addProperty("index", 0);
        t.addProperty("ifscCode", str(b, "ifsc"));
        t.addProperty("ipayid", utr);
        t.addProperty("isFailed", false);
        t.addProperty("isPending", false);
        t.addProperty("isSuccess", true);
        t.add("mdProfit", num(0));
        t.add("memberchargeAmt", num(charge));
        t.addProperty("modeofPayment", str(r, "Mode").isEmpty() ? "IMPS" : str(r, "Mode"));
        t.addProperty("msrNo", seq);
        t.addProperty("pendingDate", "");
        t.add("previousBalance", num(before));
        t.add("rtProfit", num(0));
        t.addProperty("receiptLink", "");
        t.addProperty("remitterMobile", str(rem, "mobile"));
        t.addProperty("remitterName", (str(rem, "firstName") + " " + str(rem, "lastName")).trim());
        t.add("requestAmount", num(amount));
        t.addProperty("status", "Success");
        t.addProperty("statusCode", "TXN");
        t.addProperty("successDate", when);
        t.add("totalAmt", num(total));
        t.addProperty("transactionId", id);
        t.addProperty("txnStatus", "Success");
        db.getAsJsonArray("transfers").add(t);
        return ok("Transfer successful, transaction id " + id);
    }

    private JsonElement cashoutSummary(JsonObject r, JsonObject a) {
        JsonArray data = new JsonArray();
        for (JsonObject t : mine("transfers", a)) {
            JsonObject o = without(t, "account");
            o.addProperty("index", data.size() + 1);
            data.add(o);
        }
        return data.size() > 0 ? put(ok("Transfers found"), "data", data) : err("No transfers found");
    }

    // ---------------------------------------------------------------- small helpers

    /** A member as a string ("" when absent or null). */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        double v = amount(str(o, key));
        return Double.isNaN(v) ? 0 : v;
    }

    /** Parses an amount; NaN when it is not a number. */
    private static double amount(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static double round(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue(); }

    /** A JSON number written with two decimals. */
    private static JsonElement num(double v) {
        return new JsonPrimitive(BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP));
    }

    private static String money(double v) { return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    /** A day written "MM/dd/yyyy" or "MM-dd-yyyy"; null when empty or unreadable. */
    private static LocalDate day(String s) {
        for (DateTimeFormatter f : new DateTimeFormatter[] {DATE, DASH_DATE}) {
            try { return LocalDate.parse(s.trim(), f); } catch (DateTimeParseException e) { /* next */ }
        }
        return null;
    }

    private static String first(String a, String b) { return a.isEmpty() ? b : a; }

    static JsonObject ok(String message) { return status("0", message); }

    static JsonObject err(String message) { return status("1", message); }

    private static JsonObject status(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject put(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }

    private static JsonArray arr(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String k : keys) copy.remove(k);
        return copy;
    }
}
