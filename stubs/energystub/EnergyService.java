package energystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the energy-monitoring SOAP service, which cannot be had here. A plain JDK HTTP
 * server on this machine's loopback that holds the accounts, devices and thermostats of
 * stubs/energy-data.xml and answers the app's operations from that state: usage history computed
 * from each device's hourly profile, switching plugs, thermostat setpoints, schedules and
 * history, and live usage. Not part of the app.
 *
 * Run: java energystub/EnergyService.java [port] [data file]   (defaults 8095, stubs/energy-data.xml)
 */
public class EnergyService {

    public static final int DEFAULT_PORT = 8095;
    public static final String DEFAULT_DATA = "stubs/energy-data.xml";

    private static final String[] WRAPPERS = {"Electricity", "Gas", "Water"};
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    enum Slot { QUARTER, HOUR, DAY, MONTH }

    static class Device {
        String id, name, type, hwModel, meterIndex;
        boolean online, switchable, switchedOn, liveUsage, producer, centralMeter, dinRail;
        double[] hourly, weekday;
    }

    static class Thermostat {
        String id, name;
        boolean online, batteryLow;
        double[] temperature;
        TreeMap<Integer, Double> schedule = new TreeMap<Integer, Double>();
        Double manualSetpoint;
        LocalDateTime manualSince;
    }

    static class Account {
        String login, password;
        Map<String, Device> devices = new LinkedHashMap<String, Device>();
        Map<String, Thermostat> thermostats = new LinkedHashMap<String, Thermostat>();
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Double> tariffs = new LinkedHashMap<String, Double>();
    private int readingInterval;
    private HttpServer server;

    public EnergyService(File data) throws Exception {
        Element root = parse(data).getDocumentElement();
        tariffs.put("Electricity", Double.parseDouble(root.getAttribute("electricityTariff")));
        tariffs.put("Gas", Double.parseDouble(root.getAttribute("gasTariff")));
        tariffs.put("Water", Double.parseDouble(root.getAttribute("waterTariff")));
        readingInterval = Integer.parseInt(root.getAttribute("readingIntervalSeconds"));
        for (Element a : children(root, "account")) {
            Account account = new Account();
            account.login = a.getAttribute("login");
            account.password = a.getAttribute("password");
            for (Element d : children(a, "device")) {
                Device device = new Device();
                device.id = d.getAttribute("id");
                device.name = d.getAttribute("name");
                device.type = d.getAttribute("type");
                device.hwModel = d.getAttribute("hwModel");
                device.meterIndex = d.getAttribute("meterIndex");
                device.online = flag(d, "online");
                device.switchable = flag(d, "switchable");
                device.switchedOn = flag(d, "switchedOn");
                device.liveUsage = flag(d, "liveUsage");
                device.producer = flag(d, "producer");
                device.centralMeter = flag(d, "centralMeter");
                device.dinRail = flag(d, "dinRail");
                device.hourly = numbers(d.getAttribute("hourly"), 24);
                device.weekday = numbers(d.getAttribute("weekday"), 7);
                account.devices.put(device.id, device);
            }
            for (Element t : children(a, "thermostat")) {
                Thermostat thermostat = new Thermostat();
                thermostat.id = t.getAttribute("id");
                thermostat.name = t.getAttribute("name");
                thermostat.online = flag(t, "online");
                thermostat.batteryLow = flag(t, "batteryLow");
                thermostat.temperature = numbers(t.getAttribute("temperature"), 24);
                for (Element e : children(t, "event")) {
                    thermostat.schedule.put(Integer.parseInt(e.getAttribute("time")), Double.parseDouble(e.getAttribute("setpoint")));
                }
                account.thermostats.put(thermostat.id, thermostat);
            }
            accounts.put(account.login, account);
        }
    }

    /** Starts answering on 127.0.0.1:port. */
    public EnergyService start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA;
        new EnergyService(new File(data)).start(port);
        System.out.println("Energy service stand-in on http://127.0.0.1:" + port + "/ with " + data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            Element operation = firstChild(body(parse(exchange.getRequestBody().readAllBytes())));
            body = answer(operation.getLocalName(), operation);
        } catch (Fault fault) {
            status = 500;
            body = "<s:Fault><faultcode>s:Client</faultcode><faultstring>" + fault.getMessage()
                    + "</faultstring><detail><ErrorDetail><Message>" + fault.getMessage()
                    + "</Message></ErrorDetail></detail></s:Fault>";
        } catch (Exception e) {
            status = 500;
            body = "<s:Fault><faultcode>s:Server</faultcode><faultstring>" + escape(String.valueOf(e))
                    + "</faultstring></s:Fault>";
        }
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Header><TimeStamp>"
                + LocalDateTime.now().format(STAMP) + "</TimeStamp></s:Header><s:Body>" + body + "</s:Body></s:Envelope>";
        byte[] bytes = envelope.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class Fault extends Exception {
        Fault(String message) {
            super(message);
        }
    }

    private synchronized String answer(String name, Element request) throws Fault {
        Account account = accounts.get(text(request, "login"));
        if (account == null || !account.password.equals(text(request, "password"))) {
            throw new Fault("Invalid login or password");
        }
        LocalDateTime now = LocalDateTime.now();
        StringBuilder sb = new StringBuilder();
        switch (name) {
            case "GetEnergyDevices":
                for (Device d : account.devices.values()) {
                    sb.append("<EnergyDeviceDataContract>").append(el("EnergyDeviceId", d.id)).append(el("HWModel", d.hwModel))
                            .append(el("IsCentralMeter", d.centralMeter)).append(el("IsDinRail", d.dinRail))
                            .append(el("IsLiveUsageEnabled", d.liveUsage)).append(el("IsOnline", d.online))
                            .append(el("IsProducer", d.producer)).append(el("IsSwitchable", d.switchable))
                            .append(el("IsSwitchedOn", d.switchedOn)).append(el("MeterIndexValue", d.meterIndex))
                            .append(el("MeteringType", d.type)).append(el("Name", d.name)).append("</EnergyDeviceDataContract>");
                }
                break;
            case "GetThermostats":
                for (Thermostat t : account.thermostats.values()) {
                    sb.append("<ThermostatDetailsDataContract>").append(el("IsOnline", t.online)).append(el("Name", t.name))
                            .append(el("ThermostatId", t.id)).append("</ThermostatDetailsDataContract>");
                }
                break;
            case "GetThermostatStatus": {
                Thermostat t = thermostat(account, request);
                double room = t.temperature[now.getHour()];
                double setpoint = setpoint(t, now);
                sb.append(el("HeatDemand", setpoint > room ? 1 : 0)).append(el("IsBatteryLow", t.batteryLow))
                        .append(el("RoomTemperature", room)).append("<Setpoint>")
                        .append(el("Mode", t.manualSetpoint != null ? "Manual" : "Schedule")).append(el("Setpoint", setpoint))
                        .append("</Setpoint>");
                break;
            }
            case "SetThermostatStatus": {
                Thermostat t = thermostat(account, request);
                if (!t.online) {
                    throw new Fault("Thermostat is offline");
                }
                t.manualSetpoint = Double.parseDouble(text(request, "setpoint"));
                t.manualSince = now;
                break;
            }
            case "GetThermostatSchedule":
                for (Map.Entry<Integer, Double> e : thermostat(account, request).schedule.entrySet()) {
                    sb.append("<ThermostatScheduleValueDataContract>").append(el("SetpointValue", e.getValue()))
                            .append(el("TimeStamp", String.format("%05d", e.getKey()))).append("</ThermostatScheduleValueDataContract>");
                }
                break;
            case "GetThermostatHistory":
                thermostatHistory(sb, thermostat(account, request), text(request, "value"), text(request, "period"), now);
                break;
            case "GetDeviceUsage": {
                String period = text(request, "period");
                LocalDate day = "Today".equals(period) ? now.toLocalDate() : "Yesterday".equals(period) ? now.toLocalDate().minusDays(1) : null;
                history(sb, account, request, day == null ? null : day.atStartOfDay(), 96, Slot.QUARTER, now);
                break;
            }
            case "GetDeviceHistoryPerHour": {
                LocalDate day = LocalDate.parse(text(request, "date").substring(0, 10));
                history(sb, account, request, day.atStartOfDay(), 24, Slot.HOUR, now);
                break;
            }
            case "GetDeviceHistoryPerPeriod": {
                String period = text(request, "period");
                LocalDate monday = now.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                int weeks = weeksAgo(period);
                if (weeks >= 0) {
                    history(sb, account, request, monday.minusWeeks(weeks).atStartOfDay(), 7, Slot.DAY, now);
                } else if ("ThisMonth".equals(period) || "LastMonth".equals(period)) {
                    YearMonth month = YearMonth.from(now).minusMonths("ThisMonth".equals(period) ? 0 : 1);
                    history(sb, account, request, month.atDay(1).atStartOfDay(), month.lengthOfMonth(), Slot.DAY, now);
                } else {
                    history(sb, account, request, null, 0, Slot.DAY, now);
                }
                break;
            }
            case "GetDeviceHistoryPerYear": {
                String period = text(request, "period");
                int year = "ThisYear".equals(period) ? now.getYear() : "LastYear".equals(period) ? now.getYear() - 1 : -1;
                history(sb, account, request, year < 0 ? null : LocalDate.of(year, 1, 1).atStartOfDay(), 12, Slot.MONTH, now);
                break;
            }
            case "SwitchSmartPlug": {
                Device d = device(account, text(request, "deviceId"));
                if (!d.switchable || !d.online) {
                    throw new Fault("The device " + escape(d.name) + " cannot be switched now");
                }
                d.switchedOn = Boolean.parseBoolean(text(request, "state"));
                break;
            }
            case "GetSmartPlugSwitchStatus":
                sb.append(device(account, text(request, "deviceId")).switchedOn);
                break;
            case "GetDeviceEnergy": {
                Device d = device(account, text(request, "deviceId"));
                if (!d.online) {
                    throw new Fault("The device " + escape(d.name) + " is offline");
                }
                long seconds = now.toLocalTime().toSecondOfDay() / readingInterval * readingInterval;
                LocalDateTime reading = now.toLocalDate().atTime(LocalTime.ofSecondOfDay(seconds));
                double watt = d.switchedOn ? value(d, reading.truncatedTo(ChronoUnit.HOURS), Slot.HOUR) : 0;
                sb.append(el("TimeStamp", reading.format(STAMP))).append(el("Unit", "W")).append(el("Value", watt));
                break;
            }
            default:
                throw new Fault("Unknown operation " + escape(name));
        }
        return "<" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + sb + "</" + name + "Result></"
                + name + "Response>";
    }

    private static int weeksAgo(String period) {
        String[] names = {"ThisWeek", "LastWeek", "TwoWeeksAgo", "ThreeWeeksAgo", "FourWeeksAgo", "FiveWeeksAgo",
                "SixWeeksAgo", "SevenWeeksAgo", "EightWeeksAgo"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(period)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the items of the asked devices from start on, count slots that have begun by now,
     * summed per metering type into the Electricity, Gas and Water wrappers (plugs count as
     * electricity). A null start gives empty wrappers.
     */
    private void history(StringBuilder sb, Account account, Element request, LocalDateTime start, int count, Slot slot,
                         LocalDateTime now) {
        List<Device> asked = new ArrayList<Device>();
        for (Element guid : descendants(request, "guid")) {
            Device d = account.devices.get(guid.getTextContent().trim());
            if (d != null) {
                asked.add(d);
            }
        }
        for (String wrapper : WRAPPERS) {
            sb.append('<').append(wrapper).append('>');
            List<Device> group = new ArrayList<Device>();
            for (Device d : asked) {
                if (wrapper(d).equals(wrapper)) {
                    group.add(d);
                }
            }
            for (int i = 0; start != null && !group.isEmpty() && i < count; i++) {
                LocalDateTime at = shift(start, slot, i);
                if (at.isAfter(now)) {
                    break;
                }
                double value = 0;
                double average = 0;
                for (Device d : group) {
                    value += value(d, at, slot);
                    average += average(d, at, slot);
                }
                double cost = value * tariffs.get(wrapper) / ("Electricity".equals(wrapper) ? 1000 : 1);
                sb.append("<HistoryDataContract>").append(el("Average", average)).append(el("Cost", cost))
                        .append(el("TimeStamp", at.format(STAMP))).append(el("Value", value)).append("</HistoryDataContract>");
            }
            sb.append("</").append(wrapper).append('>');
        }
    }

    private static String wrapper(Device d) {
        return "gas".equals(d.type) ? "Gas" : "water".equals(d.type) ? "Water" : "Electricity";
    }

    private static LocalDateTime shift(LocalDateTime start, Slot slot, int i) {
        switch (slot) {
            case QUARTER: return start.plusMinutes(15L * i);
            case HOUR: return start.plusHours(i);
            case DAY: return start.plusDays(i);
            default: return start.plusMonths(i);
        }
    }

    /** Usage of the slot that starts at the given time. */
    static double value(Device d, LocalDateTime at, Slot slot) {
        switch (slot) {
            case QUARTER: return d.hourly[at.getHour()] / 4 * d.weekday[at.getDayOfWeek().getValue() - 1];
            case HOUR: return d.hourly[at.getHour()] * d.weekday[at.getDayOfWeek().getValue() - 1];
            case DAY: {
                double sum = 0;
                for (double h : d.hourly) {
                    sum += h;
                }
                return sum * d.weekday[at.getDayOfWeek().getValue() - 1];
            }
            default: {
                double sum = 0;
                for (LocalDate day = at.toLocalDate(); day.getMonth() == at.getMonth(); day = day.plusDays(1)) {
                    sum += value(d, day.atStartOfDay(), Slot.DAY);
                }
                return sum;
            }
        }
    }

    /** The mean of the same slot over the seven days (or, for a month, the twelve months) before it. */
    static double average(Device d, LocalDateTime at, Slot slot) {
        int n = slot == Slot.MONTH ? 12 : 7;
        double sum = 0;
        for (int k = 1; k <= n; k++) {
            sum += value(d, slot == Slot.MONTH ? at.minusMonths(k) : at.minusDays(k), slot);
        }
        return sum / n;
    }

    /** The manual setpoint until the next schedule event after it was set, else the schedule's. */
    static double setpoint(Thermostat t, LocalDateTime at) {
        double scheduled = scheduled(t, at);
        if (t.manualSetpoint != null && scheduleKey(t, at).equals(scheduleKey(t, t.manualSince))
                && !at.isAfter(t.manualSince.plusDays(7))) {
            return t.manualSetpoint;
        }
        t.manualSetpoint = null;
        return scheduled;
    }

    private static Integer scheduleKey(Thermostat t, LocalDateTime at) {
        int key = at.getDayOfWeek().getValue() * 10000 + at.getHour() * 100 + at.getMinute();
        Integer floor = t.schedule.floorKey(key);
        return floor != null ? floor : t.schedule.lastKey();
    }

    static double scheduled(Thermostat t, LocalDateTime at) {
        return t.schedule.get(scheduleKey(t, at));
    }

    private void thermostatHistory(StringBuilder sb, Thermostat t, String value, String period, LocalDateTime now) {
        boolean setpoint = "Setpoint".equals(value);
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        if ("Today".equals(period) || "Last7Days".equals(period)) {
            LocalDateTime from = "Today".equals(period) ? hour.toLocalDate().atStartOfDay() : hour.minusDays(7);
            for (LocalDateTime at = from; !at.isAfter(hour); at = at.plusHours(1)) {
                item(sb, at, setpoint ? scheduled(t, at) : t.temperature[at.getHour()]);
            }
        } else if ("Last31Days".equals(period)) {
            for (LocalDate day = now.toLocalDate().minusDays(30); !day.isAfter(now.toLocalDate()); day = day.plusDays(1)) {
                item(sb, day.atStartOfDay(), dayMean(t, day, setpoint));
            }
        } else if ("Last12Months".equals(period)) {
            for (YearMonth month = YearMonth.from(now).minusMonths(11); !month.isAfter(YearMonth.from(now)); month = month.plusMonths(1)) {
                double sum = 0;
                for (int day = 1; day <= month.lengthOfMonth(); day++) {
                    sum += dayMean(t, month.atDay(day), setpoint);
                }
                item(sb, month.atDay(1).atStartOfDay(), sum / month.lengthOfMonth());
            }
        }
    }

    private static double dayMean(Thermostat t, LocalDate day, boolean setpoint) {
        double sum = 0;
        for (int h = 0; h < 24; h++) {
            sum += setpoint ? scheduled(t, day.atTime(h, 0)) : t.temperature[h];
        }
        return sum / 24;
    }

    private static void item(StringBuilder sb, LocalDateTime at, double value) {
        sb.append("<HistoryDataContract>").append(el("TimeStamp", at.format(STAMP))).append(el("Value", value))
                .append("</HistoryDataContract>");
    }

    private static Thermostat thermostat(Account account, Element request) throws Fault {
        Thermostat t = account.thermostats.get(text(request, "thermostatId"));
        if (t == null) {
            throw new Fault("Unknown thermostat");
        }
        return t;
    }

    private static Device device(Account account, String id) throws Fault {
        Device d = account.devices.get(id);
        if (d == null) {
            throw new Fault("Unknown device");
        }
        return d;
    }

    private static String el(String name, Object value) {
        String text = value instanceof Double ? String.format(Locale.US, "%.3f", (Double) value) : escape(String.valueOf(value));
        return "<" + name + ">" + text + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static boolean flag(Element e, String name) {
        return Boolean.parseBoolean(e.getAttribute(name));
    }

    private static double[] numbers(String text, int count) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length != count) {
            throw new IllegalArgumentException("expected " + count + " numbers: " + text);
        }
        double[] result = new double[count];
        for (int i = 0; i < count; i++) {
            result[i] = Double.parseDouble(parts[i]);
        }
        return result;
    }

    private static Document parse(Object source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return source instanceof File ? factory.newDocumentBuilder().parse((File) source)
                : factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream((byte[]) source));
    }

    private static Element body(Document request) throws Fault {
        List<Element> bodies = descendants(request.getDocumentElement(), "Body");
        if (bodies.isEmpty()) {
            throw new Fault("No SOAP body");
        }
        return bodies.get(0);
    }

    private static Element firstChild(Element parent) throws Fault {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new Fault("No operation");
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(((Element) n).getLocalName())) {
                result.add((Element) n);
            }
        }
        return result;
    }

    private static List<Element> descendants(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList all = parent.getElementsByTagNameNS("*", name);
        for (int i = 0; i < all.getLength(); i++) {
            result.add((Element) all.item(i));
        }
        return result;
    }

    private static String text(Element request, String name) {
        List<Element> found = children(request, name);
        return found.isEmpty() ? null : found.get(0).getTextContent();
    }
}
