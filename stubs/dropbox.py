#!/usr/bin/env python3
"""Stand-in for Dropbox (the Dropbox API v2 at api.dropboxapi.com and content.dropboxapi.com) that
web.DropboxDevice, DropboxInfo, DropboxFileList, DropboxDownload and DropboxUpload use through the
Dropbox Java SDK (menu Extras > sync with Dropbox).

It keeps the files of the app folder in a local folder ROOT (Dropbox path /a/b.txt is ROOT/a/b.txt;
paths match without regard to case, as on Dropbox) and answers, in plain HTTP on one port, the calls
the program makes:
  POST /oauth2/token                    grant_type=authorization_code (code) or refresh_token:
                                        a new access token (and refresh token for a code)
  POST /2/users/get_current_account     the account (--name, --email)
  POST /2/users/get_space_usage         used = bytes stored in ROOT, allocated = --quota-gb GiB
  POST /2/files/list_folder             entries of a folder, --page-size at a time, with a cursor
  POST /2/files/list_folder/continue    the next page for a cursor
  POST /2/files/upload                  Dropbox-API-Arg {"path","mode"}: stores the body
  POST /2/files/download                Dropbox-API-Arg {"path"}: the file, metadata in Dropbox-API-Result
RPC calls need "Authorization: Bearer <a token it gave out>" (401 otherwise); a refresh token it
gave out, or any refresh token if --any-refresh is set (the default), gets a new access token.
A missing path answers 409 with the error JSON of the API (path/not_found).

Serve:   python3 stubs/dropbox.py [--port 8093] [--root DIR] [--page-size 25] [--quota-gb 2]
         (--port 0 picks a free port; the first line printed is
         "Dropbox stand-in on http://127.0.0.1:PORT"; without --root a temporary folder is used)
Setting: none. The SDK builds https:// URLs for Dropbox's own hosts and checks them against its own
         certificates, and no setting of the program changes that. A caller hands the SDK a
         DbxRequestConfig with the HttpRequestor stubs/java/de/dalvatec/webstub/LocalHttpRequestor,
         which sends those requests to http://127.0.0.1:PORT (see the web tests).
"""
import argparse
import base64
import hashlib
import json
import os
import secrets
import sys
import tempfile
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT = "."
ARGS = None
TOKENS = set()
REFRESH = set()


def find(path):
    """Local path of a Dropbox path, matching each name without regard to case; None if missing."""
    local = ROOT
    for name in [p for p in path.split("/") if p]:
        if not os.path.isdir(local):
            return None
        match = [n for n in os.listdir(local) if n.lower() == name.lower()]
        if not match:
            return None
        local = os.path.join(local, match[0])
    return local


def display(local):
    rel = os.path.relpath(local, ROOT).replace(os.sep, "/")
    return "" if rel == "." else "/" + rel


def stamp(t):
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(int(t)))


def metadata(local, tag=True):
    path = display(local)
    folder = os.path.isdir(local)
    meta = {".tag": "folder" if folder else "file"} if tag else {}  # the SDK wants the tag first
    meta.update({"name": os.path.basename(local), "path_lower": path.lower(), "path_display": path,
                 "id": "id:" + hashlib.sha1(path.lower().encode()).hexdigest()[:22]})
    if not folder:
        st = os.stat(local)
        meta.update({"client_modified": stamp(st.st_mtime), "server_modified": stamp(st.st_mtime),
                     "rev": "%015x" % int(st.st_mtime_ns // 1000), "size": st.st_size})
    return meta


def not_found(kind="path"):
    return 409, {"error_summary": kind + "/not_found/", "error": {".tag": kind, kind: {".tag": "not_found"}}}


def used_bytes():
    return sum(os.path.getsize(os.path.join(d, f)) for d, _, fs in os.walk(ROOT) for f in fs)


def list_page(path, offset):
    local = find(path)
    if local is None or not os.path.isdir(local):
        return not_found()
    names = sorted(os.listdir(local), key=str.lower)
    page = names[offset:offset + ARGS.page_size]
    cursor = base64.urlsafe_b64encode(json.dumps([path, offset + len(page)]).encode()).decode()
    return 200, {"entries": [metadata(os.path.join(local, n)) for n in page], "cursor": cursor,
                 "has_more": offset + len(page) < len(names)}


def rpc(route, arg):
    if route == "users/get_current_account":
        return 200, {"account_id": "dbid:" + hashlib.sha1(ARGS.email.encode()).hexdigest()[:35].ljust(35, "0"),
                     "name": {"given_name": ARGS.name.split()[0], "surname": ARGS.name.split()[-1],
                              "familiar_name": ARGS.name.split()[0], "display_name": ARGS.name,
                              "abbreviated_name": "".join(w[0] for w in ARGS.name.split())},
                     "email": ARGS.email, "email_verified": True, "disabled": False, "locale": "en",
                     "referral_link": "https://db.tt/standin", "is_paired": False,
                     "account_type": {".tag": "basic"}, "country": "DE",
                     "root_info": {".tag": "user", "root_namespace_id": "1", "home_namespace_id": "1"}}
    if route == "users/get_space_usage":
        return 200, {"used": used_bytes(),
                     "allocation": {".tag": "individual", "allocated": int(ARGS.quota_gb * 1024 ** 3)}}
    if route == "files/list_folder":
        return list_page(arg.get("path", ""), 0)
    if route == "files/list_folder/continue":
        try:
            path, offset = json.loads(base64.urlsafe_b64decode(arg["cursor"].encode()))
        except Exception:
            return 409, {"error_summary": "reset/", "error": {".tag": "reset"}}
        return list_page(path, offset)
    return None


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, ctype="application/json", headers=None):
        data = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("X-Dropbox-Request-Id", secrets.token_hex(8))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length", 0) or 0))
        data = b""  # the SDK streams uploads in chunks
        while True:
            size = int(self.rfile.readline().split(b";")[0].strip(), 16)
            if size == 0:
                while self.rfile.readline().strip():
                    pass
                return data
            data += self.rfile.read(size)
            self.rfile.readline()

    def do_POST(self):
        body = self.body()
        route = urllib.parse.urlsplit(self.path).path.strip("/")
        if route == "oauth2/token":
            return self.token(dict(urllib.parse.parse_qsl(body.decode())))
        auth = self.headers.get("Authorization", "")
        if not auth.startswith("Bearer ") or auth[7:] not in TOKENS:
            return self.answer(401, {"error_summary": "invalid_access_token/",
                                     "error": {".tag": "invalid_access_token"}})
        if not route.startswith("2/"):
            return self.answer(404, b"unknown route", "text/plain")
        route = route[2:]
        if route in ("files/upload", "files/download"):
            arg = json.loads(self.headers.get("Dropbox-API-Arg", "{}"))
            return self.upload(arg, body) if route == "files/upload" else self.download(arg)
        arg = json.loads(body.decode() or "null") or {}
        result = rpc(route, arg)
        if result is None:
            return self.answer(404, b"unknown route", "text/plain")
        self.answer(*result)

    def token(self, form):
        grant = form.get("grant_type")
        if grant == "refresh_token" and (form.get("refresh_token") in REFRESH or ARGS.any_refresh):
            result = {}
        elif grant == "authorization_code" and form.get("code"):
            refresh = secrets.token_hex(16)
            REFRESH.add(refresh)
            result = {"refresh_token": refresh, "uid": "12345", "account_id": "dbid:standin"}
        else:
            return self.answer(400, {"error": "invalid_grant", "error_description": "unknown token or code"})
        access = "sl." + secrets.token_hex(20)
        TOKENS.add(access)
        result.update({"access_token": access, "token_type": "bearer", "expires_in": 14400})
        self.answer(200, result)

    def upload(self, arg, body):
        path = arg.get("path", "")
        parts = [p for p in path.split("/") if p]
        if not parts:
            return self.answer(400, b"path needed", "text/plain")
        folder = ROOT
        for name in parts[:-1]:  # create the folders, reusing the case of existing ones
            match = [n for n in os.listdir(folder) if n.lower() == name.lower()] if os.path.isdir(folder) else []
            folder = os.path.join(folder, match[0] if match else name)
            os.makedirs(folder, exist_ok=True)
        local = find(path) or os.path.join(folder, parts[-1])
        mode = arg.get("mode", "add")
        mode = mode.get(".tag") if isinstance(mode, dict) else mode
        if os.path.exists(local) and mode != "overwrite":
            return self.answer(409, {"error_summary": "path/conflict/file/", "error": {
                ".tag": "path", "reason": {".tag": "conflict", "conflict": {".tag": "file"}}, "upload_session_id": ""}})
        with open(local, "wb") as f:
            f.write(body)
        self.answer(200, metadata(local, tag=False))

    def download(self, arg):
        local = find(arg.get("path", ""))
        if local is None or not os.path.isfile(local):
            return self.answer(*not_found())
        with open(local, "rb") as f:
            data = f.read()
        self.answer(200, data, "application/octet-stream",
                    {"Dropbox-API-Result": json.dumps(metadata(local, tag=False))})

    def log_message(self, fmt, *args):
        sys.stderr.write("dropbox: " + fmt % args + "\n")


def main():
    global ROOT, ARGS
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=8093)
    ap.add_argument("--root", default=None, help="folder holding the app folder's files")
    ap.add_argument("--page-size", type=int, default=25, help="entries per list_folder page")
    ap.add_argument("--quota-gb", type=float, default=2.0, help="allocated space in GiB")
    ap.add_argument("--name", default="Dalva Tester")
    ap.add_argument("--email", default="tester@example.org")
    ap.add_argument("--strict-refresh", dest="any_refresh", action="store_false",
                    help="accept only refresh tokens this stand-in gave out")
    ARGS = ap.parse_args()
    ROOT = os.path.realpath(ARGS.root or tempfile.mkdtemp(prefix="dropbox-"))
    os.makedirs(ROOT, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    print("Dropbox stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
