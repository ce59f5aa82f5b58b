#!/usr/bin/env python3
"""Stand-in for the app's web services, run on this machine: the account service (e-mail code,
login, profile, picture, favourites, makers, PGN codes), the waveform cloud (upload, folders, list,
search, download, pictures, reports), the stats collector and the probe catalogue.

    python3 stubs/server/service.py [port] [data folder]     (defaults: 8077, target/service)

and start the app with -Dhscope.service=http://localhost:<port>. Port 0 takes a free port; the first
line printed names it. Sign-in sends no mail: the code for an address is printed here. Uploads,
profiles and stats are kept as files in the data folder; makers, probes and PGN names come from the
JSON files beside this one. Only the endpoints the app calls are answered.
"""
import email.parser, email.policy, json, os, random, re, secrets, sys, threading, time, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = sys.argv[2] if len(sys.argv) > 2 else "target/service"
STATE = os.path.join(DATA, "state.json")
lock = threading.Lock()
codes = {}  # e-mail -> code last sent


def load(path, default):
    try:
        with open(path) as f:
            return json.load(f)
    except OSError:
        return default


def save(state):
    with open(STATE, "w") as f:
        json.dump(state, f)


def tags(text):  # the recording's header (zip comment): <tag>value</tag> lines
    return dict(reversed(re.findall(r"<(\w+)>([^<]*)</\1>", text)))  # the first of a repeated tag


class Service(BaseHTTPRequestHandler):
    def reply(self, body, code=200, ctype="application/json", headers=()):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def fields(self):  # multipart or url-encoded body -> {name: str or (filename, bytes)}
        if self.headers.get("Transfer-Encoding") == "chunked":  # a streamed upload: its length is not told
            body = b""
            while size := int(self.rfile.readline().split(b";")[0], 16):
                body += self.rfile.read(size)
                self.rfile.readline()  # the chunk's line end
            self.rfile.readline()
        else:
            body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            out = {}
            for part in msg.iter_parts():
                name = part.get_param("name", header="content-disposition")
                data = part.get_payload(decode=True)
                text = json.loads(data) if part.get_content_type() == "application/json" else data.decode(errors="replace")
                out[name] = (part.get_filename(), data) if part.get_filename() else text  # @PartMap values come as JSON
            return out
        if ctype.startswith("application/x-www-form-urlencoded"):
            return {k: v[0] for k, v in parse_qs(body.decode()).items()}
        return body

    def user(self, state):
        email_ = state["sessions"].get(self.headers.get("session", ""))
        return state["users"].get(email_)

    def profile(self, u, **extra):
        out = {"error": False, "name": u["name"], "score": 0, "created_on": u["created_on"],
               "waveforms": u["waveforms"], **extra}
        if u.get("pic"):
            out["pic_url"] = HOST + "/api/user/%d/pic" % u["id"]
        return out

    def listing(self, state, u, keep):  # newest first; "fav" for the caller's favourites
        found = sorted((w for w in state["waveforms"].values() if keep(w)), key=lambda w: -w["id"])
        return {"page": 0, "data": [dict(w, fav=str(w["id"]) in (u or {}).get("favs", [])) for w in found]}

    def do_GET(self):
        with lock:
            self.route("GET")

    def do_POST(self):
        with lock:
            self.route("POST")

    def route(self, method):
        url = urlsplit(self.path)
        path, query = unquote(url.path), {k: v[0] for k, v in parse_qs(url.query).items()}
        state = load(STATE, {"users": {}, "sessions": {}, "waveforms": {}, "tokens": {}})
        u = self.user(state)
        p = path[len("/api/"):] if path.startswith("/api/") else None
        if method == "GET" and p is not None and p.startswith("email_code/"):
            addr = p[len("email_code/"):]
            codes[addr] = "%04d" % random.randrange(10000)
            print("[service] e-mail code for %s: %s" % (addr, codes[addr]), flush=True)
            return self.reply({"error": False})
        if method == "POST" and p == "login":
            f = self.fields()
            addr = f.get("email", "")
            print("[service] login %s with code %s: %s" % (addr, f.get("code"), "refused" if codes.get(addr) != f.get("code") else "signed in"), flush=True)
            if not addr or codes.get(addr) != f.get("code"):
                return self.reply({"error": True, "message": "Wrong code"})
            del codes[addr]
            if addr not in state["users"]:
                state["users"][addr] = {"id": len(state["users"]) + 1, "name": addr.split("@")[0],
                                        "created_on": time.strftime("%Y-%m-%d"), "waveforms": 0, "favs": []}
            session = secrets.token_hex(16)
            state["sessions"][session] = addr
            save(state)
            return self.reply(self.profile(state["users"][addr], session_id=session))
        if method == "GET" and p == "probes":
            with open(os.path.join(HERE, "probes_db.json"), "rb") as f:
                return self.reply(f.read())
        if method == "GET" and p == "makers":
            return self.reply({"error": False, "data": load(os.path.join(HERE, "makers.json"), [])})
        if method == "GET" and (m := re.fullmatch(r"code/(\w+)/(\d+)", p or "")):
            name = load(os.path.join(HERE, "codes.json"), {}).get(m[1], {}).get(m[2])
            return self.reply({"pgn": m[2], "description": name} if name else
                              {"error": True, "message": "Unknown code"}, 200 if name else 404)
        if method == "GET" and (m := re.fullmatch(r"user/profile/(\d+)", p or "")):
            found = [x for x in state["users"].values() if str(x["id"]) == m[1]]
            return self.reply(self.profile(found[0]) if found else {"error": True, "message": "No such user"})
        if method == "GET" and (m := re.fullmatch(r"user/(\d+)/pic", p or "")):
            pic = os.path.join(DATA, "pictures", m[1])
            if os.path.exists(pic):
                with open(pic, "rb") as f:
                    return self.reply(f.read(), ctype="image/jpeg")
        if method == "GET" and p == "listFolders":
            folders = {"0": {"All": len(state["waveforms"])}, "maker": {}, "year": {}}
            for w in state["waveforms"].values():
                for key in ("maker", "year"):
                    folders[key][str(w[key])] = folders[key].get(str(w[key]), 0) + 1
            return self.reply(folders)
        if method == "GET" and p == "listWaveforms":
            key, folder = query.get("filter", "0"), query.get("folder", "")
            return self.reply(self.listing(state, u, lambda w: key == "0" or str(w.get(key)) == folder))
        if method == "GET" and p == "waveform/search":
            s = query.get("s", "").lower()
            return self.reply(self.listing(state, u, lambda w: s == str(w["id"]) or s and s in
                                           (w["title"] + " " + w["maker"] + " " + w["model"]).lower()))
        if method == "GET" and (m := re.fullmatch(r"waveform/(\d+)/pic/(\d+)", p or "")):
            w = state["waveforms"].get(m[1])
            if w:
                with zipfile.ZipFile(os.path.join(DATA, "waveforms", m[1] + ".zip")) as z:
                    pics = sorted(n for n in z.namelist() if n.lower().endswith(".jpg"))
                    if int(m[2]) < len(pics):
                        return self.reply(z.read(pics[int(m[2])]), ctype="image/jpeg")
        if method == "GET" and (m := re.fullmatch(r"waveform/(\d+)|(\d+)-\d*", p or "")):
            w = state["waveforms"].get(m[1] or m[2])
            if w:
                with open(os.path.join(DATA, "waveforms", str(w["id"]) + ".zip"), "rb") as f:
                    return self.reply(f.read(), ctype="application/zip", headers=[("Filename", w["file"])])
        if u is None and method == "POST" and p in ("user/profile", "user/picture", "user/favourite", "weblogin"):
            return self.reply({"error": True, "message": "Not logged in"}, 401)
        if method == "POST" and p == "user/profile":
            u["name"] = self.fields().get("name", u["name"])
            save(state)
            return self.reply(self.profile(u))
        if method == "GET" and p == "user/profile":
            return self.reply(self.profile(u)) if u else self.reply({"error": True, "message": "Not logged in"}, 401)
        if method == "POST" and p == "user/picture":
            os.makedirs(os.path.join(DATA, "pictures"), exist_ok=True)
            with open(os.path.join(DATA, "pictures", str(u["id"])), "wb") as f:
                f.write(self.fields()["picture"][1])
            u["pic"] = True
            save(state)
            return self.reply(self.profile(u))
        if method == "POST" and p == "user/favourite":
            f = self.fields()
            favs = [x for x in u["favs"] if x != f.get("waveform_id")]
            u["favs"] = favs + [f["waveform_id"]] if f.get("set_favourite") == "true" else favs
            save(state)
            return self.reply({"error": False, "favourites": u["favs"]})
        if method == "POST" and p == "weblogin":  # a QR token from the web page; kept for that page
            token = self.fields().get("token", "")
            state["tokens"][token] = self.headers.get("session")
            print("[service] web login %s for %s" % (token, u["name"]), flush=True)
            save(state)
            return self.reply({"error": False})
        if method == "POST" and p == "waveform":
            name, data = self.fields()["file"]
            # cloud IDs have six digits or more: the app pastes and imports only such IDs
            wid = max([int(i) for i in state["waveforms"]] + [100000]) + 1
            os.makedirs(os.path.join(DATA, "waveforms"), exist_ok=True)
            path_ = os.path.join(DATA, "waveforms", "%d.zip" % wid)
            with open(path_, "wb") as f:
                f.write(data)
            with zipfile.ZipFile(path_) as z:
                h = tags(z.comment.decode("utf-8", "replace"))
                pics = [n for n in z.namelist() if n.lower().endswith(".jpg")]
            num = lambda k: float(h.get(k) or 0)
            state["waveforms"][str(wid)] = {
                "id": wid, "file": os.path.basename(name), "file_time": str(int(time.time())),
                "title": h.get("rep_title") or os.path.splitext(os.path.basename(name))[0],
                "user_id": str(u["id"]) if u else "0", "user_name": u["name"] if u else h.get("author", "N/A"),
                "device": h.get("device", ""), "recording_time": int(num("timestamp")),
                "upload_time": time.strftime("%Y-%m-%d %H:%M"), "maker": h.get("maker", "N/A"),
                "model": h.get("model", ""), "engine_model": h.get("engine", ""), "cc": h.get("cc", ""),
                "cylinders": int(num("cylinders")), "fire_order": h.get("fire_order", ""),
                "year": int(num("year")), "rate": int(num("rate")), "data_len": num("samples"),
                "test_result": int(num("test_result")), "note": h.get("notes", ""),
                "type": int(num("type")), "n_images": len(pics)}
            if u:
                u["waveforms"] += 1
            save(state)
            return self.reply({"error": False, "id": wid})
        if method == "POST" and p == "report":
            f = self.fields()
            name, data = f["report"]
            os.makedirs(os.path.join(DATA, "reports"), exist_ok=True)
            wid = re.sub(r"\W", "", str(f.get("waveform_id", "")))
            with open(os.path.join(DATA, "reports", "%s-%s" % (wid, os.path.basename(name))), "wb") as out:
                out.write(data)
            return self.reply(data, ctype="application/octet-stream", headers=[("Filename", os.path.basename(name))])
        if method == "POST" and p == "stats":
            with open(os.path.join(DATA, "stats.jsonl"), "ab") as f:
                f.write(self.fields() + b"\n")
            return self.reply({"error": False})
        self.reply({"error": True, "message": "Not found"}, 404)

    def log_message(self, fmt, *args):
        print("[service] " + fmt % args, flush=True)


if __name__ == "__main__":
    os.makedirs(DATA, exist_ok=True)
    server = ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8077), Service)
    HOST = "http://localhost:%d" % server.server_address[1]
    print("[service] listening on " + HOST, flush=True)
    server.serve_forever()
