#!/usr/bin/env python3
"""Stand-in for the app's backend: the real PHP service behind the many
".../index.php/Interface/..." hosts can't be had here, so this small server
answers the same calls from data.json (times in it are relative to now) plus
in-memory state (new users, cards, card uses, red packet claims, withdrawals,
messages) that lives as long as the process.  The SMS / voice gateway is
simulated: it prints "SMS to MOBILE: CODE" / "Voice to MOBILE: CODE" on stdout.

Run:  python3 stubs/server.py PORT   (0 = a free port; binds 127.0.0.1 and prints
the port alone on the first stdout line, then one log line per request).
It serves as the JVM's HTTP proxy (http.proxyHost/http.proxyPort): absolute-URI
or plain-path requests, GET or POST, parameters from the query string and a
form body, routed on the path after "/Interface/" whatever the host.  Paths
under /Public/uploads/img/ answer placeholder.png; anything else is 404.
"""
import json, math, os, random, sys, threading, time, traceback
from datetime import datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DAY = 86400
LOCK = threading.Lock()
ROUTES = {}

def load():
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        d = json.load(f)
    now = int(time.time())
    for i, r in enumerate(d["card_records"]):
        r["id"] = str(i + 1)
        r["card_time"] = now - r.pop("hours_ago") * 3600
    for x in d["orders"] + d["comments"]:
        x["time"] = now - x.pop("days_ago") * DAY - 3600
    for c in d["red_claims"]:
        c["effect_time"] = now - c.pop("days_ago") * DAY
        c["expire_time"] = c["effect_time"] + 30 * DAY
    d["red_next"] = 0          # index of the next packet in red_pool
    d["messages"] = []
    d["cash_applies"] = []
    return d


DB = load()
with open(os.path.join(HERE, "placeholder.png"), "rb") as f:
    PNG = f.read()


# ---------------------------------------------------------------- helpers
def route(name):
    return lambda fn: ROUTES.setdefault(name.lower(), fn)

class Refused(Exception):
    """Raised by a route to answer {"status": 0, "info": ...}."""

def need(x, info):
    if not x:
        raise Refused(info)
    return x

def ok(data):
    return {"status": 1, "data": data}

def fail(info, data=None):
    return {"status": 0, "info": info, "data": {} if data is None else data}

def to_int(v, default=0):
    try:
        return int(v)
    except (TypeError, ValueError):
        return default

def fmt(ts):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(ts))

def nul(v):
    return "null" if v is None else v

def pick(d, *keys):
    return {k: d[k] for k in keys}

def find(items, **kw):
    return next((x for x in items if all(x.get(k) == v for k, v in kw.items())), None)

def user(uid):
    return find(DB["users"], id=uid) if uid else None

def user_by_tel(tel):
    return find(DB["users"], tel=tel) if tel else None

def store(sid):
    return find(DB["stores"], id=sid) if sid else None

def coords(p):
    try:
        return float(p.get("lat", "")), float(p.get("lng", ""))
    except ValueError:
        return None

def km(here, lat, lng):
    if here is None:
        return None
    la1, lo1, la2, lo2 = map(math.radians, (here[0], here[1], float(lat), float(lng)))
    a = math.sin((la2 - la1) / 2) ** 2 + math.cos(la1) * math.cos(la2) * math.sin((lo2 - lo1) / 2) ** 2
    return 2 * 6371.0 * math.asin(math.sqrt(a))

def dist_text(d):
    return "0" if d is None else "%.3f" % d

def nearest(items, p, storeof):
    """Sort items nearest first (stable: data order when no location)."""
    here = coords(p)
    rows = [(km(here, storeof(x)["lat"], storeof(x)["lng"]), x) for x in items]
    if here is not None:
        rows.sort(key=lambda r: r[0])
    return rows

def paged(rows, p):
    try:
        page, size = max(1, int(p.get("page") or 1)), int(p["rows"])
    except (KeyError, ValueError):
        return rows
    if size <= 0:
        return rows
    return rows[(page - 1) * size: page * size]

def act_times(a):
    """Activities keep day offsets, so "current" stays current forever."""
    midnight = datetime.now().replace(hour=0, minute=0, second=0, microsecond=0).timestamp()
    return int(midnight + a["start_days"] * DAY + 9 * 3600), int(midnight + a["end_days"] * DAY + 18 * 3600)

def is_current(a):
    return act_times(a)[1] > time.time()

def joins_of(aid):
    return sum(1 for j in DB["joins"] if j["activity_id"] == aid)

def activity_row(a, d):
    s = store(a["store_id"])
    start, end = act_times(a)
    return {"id": a["id"], "name": a["name"], "goods_name": a["goods_name"], "detail": a["detail"],
            "age_group": a["age_group"], "activity_time_start": start, "activity_time_end": end,
            "activity_user_num": joins_of(a["id"]), "distance": dist_text(d), "store_id": s["id"],
            "store_name": s["name"], "store_score": s["score"], "store_address": s["address"],
            "store_business_time": s["business_time"], "head_thumb": a["head_thumb"]}

def store_row(s, d=None):
    row = pick(s, "id", "name", "address", "lat", "lng", "phone", "business_time", "business_desc",
               "business_detail", "head_thumb", "score", "order_sum", "goods_price")
    row["goods_special_price"] = nul(s["goods_special_price"])
    row["distance"] = dist_text(d)
    row["begin_activity"] = "2" if any(a["store_id"] == s["id"] and is_current(a)
                                       for a in DB["activities"]) else "1"
    return row


# ---------------------------------------------------------------- routes
@route("Version/find")
def version(p):
    return ok(DB["version"])

def send_code(p, kind):
    mobile = need(p.get("mobile", "").strip(), "手机号不能为空")
    code = p.get("verify_code") or str(random.randint(100000, 999999))
    print("%s to %s: %s" % (kind, mobile, code), flush=True)
    return ok({"mobile": mobile, "type": p.get("type", "")})

route("Mobile_msg/send_mobile_msg")(lambda p: send_code(p, "SMS"))
route("Mobile_msg/send_voice_msg")(lambda p: send_code(p, "Voice"))

@route("Login/login")
def login(p):
    u = need(user_by_tel(p.get("mobile", "").strip()), "该手机号未注册")
    data = pick(u, "id", "type", "head_thumb", "baby_name", "tel", "score_total")
    if u.get("store_id"):
        data["store_id"] = u["store_id"]
    return ok(data)

@route("User/reg")
def reg(p):
    mobile = need(p.get("mobile", "").strip(), "手机号不能为空")
    if user_by_tel(mobile):
        return fail("该手机号已注册")
    u = {"id": str(max(int(x["id"]) for x in DB["users"]) + 1), "type": p.get("type") or "hy",
         "tel": mobile, "baby_name": p.get("baby_name", ""), "baby_sex": p.get("baby_sex", ""),
         "baby_birthday": p.get("baby_birthday", ""), "head_thumb": "default.png", "score_total": "0",
         "fullname": p.get("fullname", ""), "idcard": p.get("idcard", ""), "issafe": p.get("issafe", "")}
    DB["users"].append(u)
    for c in DB["cards"]:                      # cards opened before registering become bound
        if c["user_mobile"] == mobile and u["type"] == "hy":
            c["state"] = "ybd"
    return ok({"id": u["id"]})

@route("User/getByID")
def user_get(p):
    u = need(user(p.get("id")), "用户不存在")
    return ok(pick(u, "id", "tel", "baby_name", "baby_sex", "baby_birthday", "head_thumb"))

@route("User/userInfoSave")
def user_save(p):
    u = need(user(p.get("id")), "用户不存在")
    fields = [k for k in ("baby_name", "baby_sex", "baby_birthday") if k in p]
    need(fields, "没有要修改的内容")
    for k in fields:
        u[k] = p[k]
    return ok(pick(u, "id", *fields))

@route("About/find")
def about(p):
    text = DB["about"].get(p.get("type", ""))
    return ok({"content": text}) if text else fail("没有该内容")

@route("Store/getByID")
def store_get(p):
    s = store(p.get("id"))
    return ok(store_row(s, km(coords(p), s["lat"], s["lng"]))) if s else fail("商户不存在")

@route("Store/storeList")
def store_list(p):
    rows = [store_row(s, d) for d, s in nearest(DB["stores"], p, lambda s: s)]
    return ok({"total": len(rows), "rows": paged(rows, p)})

def activity_list(p, current):
    acts = [a for a in DB["activities"] if is_current(a) == current]
    rows = [activity_row(a, d) for d, a in nearest(acts, p, lambda a: store(a["store_id"]))]
    return ok({"total": len(rows), "rows": paged(rows, p)})

route("Goods/ActivityList")(lambda p: activity_list(p, True))
route("Goods/otherActivityList")(lambda p: activity_list(p, False))

@route("Goods/getByID")
def act_get(p):
    if p.get("id"):
        a = find(DB["activities"], id=p["id"])
    else:
        mine = [a for a in DB["activities"] if a["store_id"] == p.get("store_id")]
        a = max(mine, key=lambda a: act_times(a)[0], default=None)
    a = need(a, "没有该活动")
    s = store(a["store_id"])
    return ok(activity_row(a, km(coords(p), s["lat"], s["lng"])))

@route("Goods/userActivityList")
def act_user(p):
    need(user(p.get("user_id")), "用户不存在")
    ids = [j["activity_id"] for j in DB["joins"] if j["user_id"] == p["user_id"]]
    acts = sorted((find(DB["activities"], id=i) for i in ids), key=lambda a: -act_times(a)[0])
    rows = []
    for a in acts:
        s, (start, end) = store(a["store_id"]), act_times(a)
        rows.append({"id": a["id"], "store_id": s["id"], "store_name": s["name"], "detail": a["detail"],
                     "activity_time_start": str(start), "activity_time_end": str(end),
                     "head_thumb": a["head_thumb"], "activity_user_num": str(joins_of(a["id"])),
                     "store_order_sum": str(s["order_sum"]), "store_score": s["score"]})
    return ok({"total": len(rows), "rows": paged(rows, p)})

@route("Orders/ordersList")
def orders_list(p):
    u = need(user(p.get("user_id")), "用户不存在")
    if u["type"] == "hy":
        mine = [o for o in DB["orders"] if o["user_id"] == u["id"]]
    else:
        mine = [o for o in DB["orders"] if o["store_id"] == u.get("store_id")]
    if p.get("status"):
        mine = [o for o in mine if o["status"] == p["status"]]
    rows = []
    for o in sorted(mine, key=lambda o: -o["time"]):
        s, b = store(o["store_id"]), user(o["user_id"])
        rows.append({"id": o["id"], "store_id": s["id"], "orders_no": o["orders_no"], "store_name": s["name"],
                     "address": s["address"], "orders_time": o["time"], "price": o["price"],
                     "special_price": nul(o["special_price"]), "status": o["status"], "lat": s["lat"],
                     "lng": s["lng"], "pl": o["pl"], "baby_name": b["baby_name"],
                     "user_head_thumb": b["head_thumb"], "user_mobile": b["tel"],
                     "business_detail": s["business_detail"]})
    return ok({"total": len(rows), "rows": paged(rows, p)})

@route("Orders/userOrdersTotalAndScore")
def orders_total(p):
    u = need(user(p.get("user_id")), "用户不存在")
    n = sum(1 for o in DB["orders"] if o["user_id"] == u["id"])
    return ok({"score_total": u["score_total"], "orders_total": n})

@route("Card/addCard")
def card_add(p):
    num = p.get("card_num", "").strip()
    if not num:
        return {"status": False, "info": "卡号不能为空"}
    if find(DB["cards"], card_num=num):
        return {"status": False, "info": "该卡号已存在"}
    mobile = p.get("user_mobile", "").strip()
    member = user_by_tel(mobile)
    num_ = to_int(p.get("num"))
    c = {"id": str(len(DB["cards"]) + 1), "card_num": num, "store_id": p.get("store_id", ""),
         "user_mobile": mobile, "baby_name": p.get("baby_name", ""), "baby_birthday": p.get("baby_birthday", ""),
         "price": p.get("price", ""), "num": num_, "remain_count": to_int(p.get("remain_count"), num_),
         "state": "ybd" if member and member["type"] == "hy" else "wbd",
         "effect_time": p.get("effect_time", ""), "expire_time": p.get("expire_time", ""),
         "create_type": p.get("create_type", "")}
    DB["cards"].append(c)
    return {"status": 1, "data": {"id": c["id"], "card_num": num, "state": c["state"]}}

@route("Card/userCardList")
def card_list(p):
    u = need(user(p.get("user_id")), "用户不存在")
    rows = []
    for c in DB["cards"]:
        if c["user_mobile"] == u["tel"]:
            s = store(c["store_id"]) or {"name": "", "head_thumb": "", "address": ""}
            rows.append({"id": c["id"], "card_num": c["card_num"], "store_id": c["store_id"],
                         "store_name": s["name"], "state": c["state"], "head_thumb": s["head_thumb"],
                         "remain_count": c["remain_count"], "num": c["num"], "store_address": s["address"]})
    return ok(rows)

@route("Card_record/add")
def record_add(p):
    sid, mobile = p.get("store_id", ""), p.get("user_mobile", "").strip()
    cards = [c for c in DB["cards"] if c["store_id"] == sid and c["user_mobile"] == mobile]
    need(mobile and cards, "该用户在本店没有会员卡")
    card = need(next((c for c in cards if c["remain_count"] > 0), None), "会员卡次数已用完")
    card["remain_count"] -= 1
    u = user_by_tel(mobile)
    DB["card_records"].append({"id": str(len(DB["card_records"]) + 1), "store_id": sid, "user_mobile": mobile,
                               "baby_name": card["baby_name"] or (u["baby_name"] if u else ""),
                               "head_thumb": u["head_thumb"] if u else "default.png",
                               "card_time": int(time.time())})
    return ok({"remain_count": card["remain_count"]})

def newest(records):
    return sorted(records, key=lambda r: (-r["card_time"], -int(r["id"])))

@route("Card_record/storeList")
def record_store(p):
    rs = newest(r for r in DB["card_records"] if r["store_id"] == p.get("store_id"))
    return ok([{"baby_name": r["baby_name"], "user_mobile": r["user_mobile"],
                "card_time": fmt(r["card_time"]), "head_thumb": r["head_thumb"]} for r in rs])

@route("Card_record/userList")
def record_user(p):
    u = need(user(p.get("user_id")), "用户不存在")
    rs = newest(r for r in DB["card_records"] if r["user_mobile"] == u["tel"])
    return ok([{"store_name": (store(r["store_id"]) or {}).get("name", ""), "user_mobile": r["user_mobile"],
                "baby_name": r["baby_name"], "card_time": r["card_time"]} for r in rs])

@route("Account_record/getByStore_id")
def balance(p):
    s = store(p.get("store_id"))
    return ok({"balance": s["balance"]}) if s else fail("商户不存在")

@route("Account/findByStore_id")
def account(p):
    s = need(store(p.get("store_id")), "商户不存在")
    return ok({"rows": [s["account"]] if s.get("account") else []})

@route("Apply/addCashApply")
def cash_apply(p):
    s = need(store(p.get("store_id")), "商户不存在")
    try:
        money = float(p.get("money", ""))
    except ValueError:
        return fail("请输入提现金额")
    if money <= 0 or not money.is_integer():
        return fail("提现金额须为正的整数元")
    if money > s["balance"]:
        return fail("余额不足")
    s["balance"] -= int(money)
    DB["cash_applies"].append({"store_id": s["id"], "money": int(money), "time": int(time.time())})
    return ok({"balance": s["balance"]})

@route("Feedback/find")
def comments(p):
    cs = sorted((c for c in DB["comments"] if c["store_id"] == p.get("store_id")), key=lambda c: -c["time"])
    rows = [{"comment": c["comment"], "score": c["score"], "user_mobile": c["user_mobile"],
             "add_time_": fmt(c["time"]), "head_thumb": c["head_thumb"]} for c in cs]
    return ok({"total": len(rows), "rows": paged(rows, p)})

@route("Msg/add")
def msg_add(p):
    content = need(p.get("content", "").strip(), "内容不能为空")
    DB["messages"].append({"user_id": p.get("user_id", ""), "content": content, "time": int(time.time())})
    return ok({"id": str(len(DB["messages"]))})

def week(ts):
    return datetime.fromtimestamp(ts).isocalendar()[:2]

@route("User_red/claim")
def red_claim(p):
    mobile = p.get("user_mobile", "").strip()
    left = len(DB["red_pool"]) - DB["red_next"]
    if not user_by_tel(mobile):
        return fail("手机号不能为空" if not mobile else "用户不存在", {"price": 0, "count": left})
    now = int(time.time())
    mine = [c for c in DB["red_claims"] if c["user_mobile"] == mobile and week(c["effect_time"]) == week(now)]
    if mine:
        return fail("本周已领过红包", {"price": mine[0]["price"], "count": left})
    if left <= 0:
        return fail("红包已被抢完", {"price": 0, "count": 0})
    price = DB["red_pool"][DB["red_next"]]
    DB["red_next"] += 1
    DB["red_claims"].append({"user_mobile": mobile, "price": price, "effect_time": now,
                             "expire_time": now + 30 * DAY})
    return ok({"price": price, "count": left - 1})

@route("User_red/user_redList")
def red_list(p):
    mine = sorted((c for c in DB["red_claims"] if c["user_mobile"] == p.get("user_mobile")),
                  key=lambda c: -c["effect_time"])
    return ok([{"price": c["price"], "effect_time": fmt(c["effect_time"]),
                "expire_time": fmt(c["expire_time"])} for c in mine])


# ---------------------------------------------------------------- HTTP
def query_params(qs):
    """The app escapes non-ASCII and spaces but sends '+' as is, so no '+' -> ' ' here."""
    out = {}
    for part in qs.split("&"):
        if part:
            k, _, v = part.partition("=")
            out[unquote(k)] = unquote(v)
    return out

class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        # the request line was read as latin-1: undo that so raw UTF-8 survives too
        url = urlsplit(self.path.encode("latin-1", "replace").decode("utf-8", "replace"))
        if "/Public/uploads/img/" in url.path:
            return self.reply(200, PNG, "image/png", "image")
        at = url.path.find("/Interface/")
        name = "/".join(url.path[at + 11:].strip("/").split("/")[:2]) if at >= 0 else ""
        fn = ROUTES.get(name.lower())
        if not fn:
            return self.reply(404, b"Not Found", "text/plain", "404")
        params = query_params(url.query)
        n = to_int(self.headers.get("Content-Length"))
        body = self.rfile.read(n).decode("utf-8", "replace") if n > 0 else ""
        if body and "json" not in (self.headers.get("Content-Type") or ""):
            params.update({k: v[-1] for k, v in parse_qs(body, keep_blank_values=True).items()})
        try:
            with LOCK:
                result = fn(params)
        except Refused as e:
            result = fail(str(e))
        except Exception as e:  # a bug here must not look like a network failure
            traceback.print_exc()
            result = fail("服务器错误: %r" % e)
        text = json.dumps(result, ensure_ascii=False)
        self.reply(200, text.encode("utf-8"), "application/json; charset=utf-8",
                   "%s %s -> %s" % (name, params, text if len(text) < 200 else text[:200] + "..."))

    do_POST = do_GET

    def reply(self, code, body, ctype, note):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)
        print("%s %s %d %s" % (self.command, urlsplit(self.path).path, code, note), flush=True)

    def log_message(self, *args):
        pass

def main():
    sys.stdout.reconfigure(encoding="utf-8", errors="replace")
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
