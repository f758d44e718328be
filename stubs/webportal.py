#!/usr/bin/env python3
"""Stand-in for the DalvaTec web portal (the PHP site "bxpportal" that web.HTTPDevice syncs with:
menu Extras > sync with web server).

It keeps each user's files in a folder ROOT/<username>/ and answers the four requests the program
sends, under any path prefix (the webDomain setting, e.g. http://127.0.0.1:PORT/bxpportal/):
  GET  .../logfile.php                      appends a line to ROOT/logfile.txt, answers that line
  GET  .../showtracklist.php?type=T&username=U
                                            the user's files, one relative name a line:
                                            type=Tracks: the .tcx files in ROOT/U itself;
                                            type=Profile: the files in sub-folders of ROOT/U ("2011/x.tur")
                                            and the other files in ROOT/U except .tcx, .dat and .txt
                                            (the tour export, the maintenance file)
  GET  .../<U>/<relpath>                    the file ROOT/U/relpath, or 404
  POST .../bxpupload.php                    multipart/form-data with the parts datei (the file),
                                            username, password and optionally dir: stores the file
                                            as ROOT/username/[dir/]filename
Names that would leave the user's folder are refused (403). The password is not checked.

Serve:   python3 stubs/webportal.py [--port 8092] [--root DIR]   (--port 0 picks a free port;
         the first line printed is "Web portal stand-in on http://127.0.0.1:PORT/bxpportal/";
         without --root a temporary folder is used)
Setting: web sync dialog (or [WebAccess] of the settings file): webDomain = that URL,
         webUploadScript = bxpupload.php, webDownloadScript = showtracklist.php
         (the default "showtracklist.php?type=Tracks&username=" works too).
"""
import argparse
import email.parser
import email.policy
import os
import sys
import tempfile
import time
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

ROOT = "."
NOT_PROFILES = (".tcx", ".dat", ".txt")


def inside(base, name):
    """The path of name below base, or None if it would leave base."""
    base = os.path.realpath(base)
    path = os.path.realpath(os.path.join(base, name))
    return path if path.startswith(base + os.sep) else None


def list_files(user, kind):
    folder = inside(ROOT, user)
    if folder is None or not os.path.isdir(folder):
        return []
    names = []
    for dirpath, _, files in os.walk(folder):
        rel = os.path.relpath(dirpath, folder)
        for f in sorted(files):
            top = rel == "."
            name = f if top else os.path.join(rel, f).replace(os.sep, "/")
            if kind == "Tracks":
                if top and f.lower().endswith(".tcx"):
                    names.append(name)
            elif not top or not f.lower().endswith(NOT_PROFILES):
                names.append(name)
    return sorted(names)


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body, ctype="text/plain; charset=utf-8"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urllib.parse.urlsplit(self.path)
        parts = [urllib.parse.unquote(p) for p in url.path.split("/") if p]
        if parts and parts[-1] == "logfile.php":
            line = "%s %s\n" % (time.strftime("%Y-%m-%d %H:%M:%S"), self.client_address[0])
            with open(os.path.join(ROOT, "logfile.txt"), "a") as log:
                log.write(line)
            return self.answer(200, line.encode())
        if parts and parts[-1] == "showtracklist.php":
            query = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
            names = list_files(query.get("username", ""), query.get("type", "Tracks"))
            return self.answer(200, "".join(n + "\n" for n in names).encode())
        # .../<user>/<relpath>: find the user's folder in the path
        for i in range(len(parts) - 1):
            folder = inside(ROOT, parts[i])
            if folder and os.path.isdir(folder):
                path = inside(folder, "/".join(parts[i + 1:]))
                if path is None:
                    return self.answer(403, b"forbidden\n")
                if os.path.isfile(path):
                    with open(path, "rb") as f:
                        return self.answer(200, f.read(), "application/octet-stream")
        self.answer(404, b"not found\n")

    def do_POST(self):
        if not self.path.split("?")[0].endswith("/bxpupload.php"):
            return self.answer(404, b"not found\n")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        head = "Content-Type: %s\r\nMIME-Version: 1.0\r\n\r\n" % self.headers.get("Content-Type", "")
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(head.encode() + body)
        fields, upload = {}, None
        for part in msg.iter_parts() if msg.is_multipart() else []:
            name = part.get_param("name", header="content-disposition")
            if name == "datei":
                upload = (part.get_filename(), part.get_payload(decode=True))
            elif name:
                fields[name] = part.get_payload(decode=True).decode("utf-8")
        user = fields.get("username", "")
        if upload is None or not upload[0] or not user:
            return self.answer(400, b"datei and username needed\n")
        folder = inside(ROOT, user)
        target = folder and inside(folder, os.path.join(fields.get("dir", ""), os.path.basename(upload[0])))
        if target is None:
            return self.answer(403, b"forbidden\n")
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, "wb") as f:
            f.write(upload[1])
        self.answer(200, ("stored %s\n" % os.path.relpath(target, ROOT)).encode())

    def log_message(self, fmt, *args):
        sys.stderr.write("webportal: " + fmt % args + "\n")


def main():
    global ROOT
    ap = argparse.ArgumentParser(description=__doc__.split("\n")[0])
    ap.add_argument("--port", type=int, default=8092)
    ap.add_argument("--root", default=None, help="folder with the users' folders")
    args = ap.parse_args()
    ROOT = os.path.realpath(args.root or tempfile.mkdtemp(prefix="webportal-"))
    os.makedirs(ROOT, exist_ok=True)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("Web portal stand-in on http://127.0.0.1:%d/bxpportal/" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
