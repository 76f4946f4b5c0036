#!/usr/bin/env python3
"""Stand-in for the India VPN app's backend, which can't be had here.

It answers, on 127.0.0.1:443 over HTTPS, every URL the app calls on vpnapp.example,
admin.vpnbackend.example and raw.githubusercontent.com, from a data file (data.json beside
this file unless --data names another; read at start and again whenever it changes). Its
certificate, whose names are those hosts, is made when it starts and put in a PKCS12 trust
store (password changeit) in --dir. The app reaches it through the JVM's hosts file
(stubs/backend/hosts) and that trust store. It prints "ready" once it listens, and serves
until its standard input closes.
"""
import argparse
import json
import os
import ssl
import subprocess
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
HOSTS = ["vpnapp.example", "admin.vpnbackend.example", "raw.githubusercontent.com"]

# the images the data names: a solid placeholder each, in images/ beside this file
IMAGES = os.path.join(HERE, "images")


class Backend:
    def __init__(self, path):
        self.path = path
        self.loaded_at = None
        self.store = None
        self.sessions = {}
        self.feedback = []
        self.lock = threading.Lock()

    def data(self):
        with self.lock:
            changed_at = os.stat(self.path).st_mtime_ns
            if changed_at != self.loaded_at:
                with open(self.path, encoding="utf-8") as f:
                    self.store = json.load(f)
                self.loaded_at = changed_at
            return self.store

    def answer(self, method, host, path, form):
        data = self.data()
        if (method, host) == ("GET", "vpnapp.example"):
            if path == "/api/country_list.html":
                return {"success": "1", "data": data["countries"]}
            if path == "/api/ads.html":
                return dict(success="1", **data["ads"])
            page = path[len("/api/"):-len(".html")]
            if path.startswith("/api/") and path.endswith(".html") and page in data["pages"]:
                return {"success": "1", "data": {"content": data["pages"][page]}}
        if (method, host) == ("POST", "admin.vpnbackend.example"):
            if path == "/api/country_server_details.php":
                for server in data["servers"]:
                    if (server["country"], server["free_paid"]) == (form.get("country"), form.get("type")):
                        return {"success": "1", "User": server}
                return {"success": "0", "message": "No %s server in %s" % (form.get("type"), form.get("country"))}
            if path == "/api/connect.php":
                self.sessions[form.get("uid")] = {k: form.get(k) for k in ("server_id", "country", "status")}
                return {"success": "1", "message": "Connected to server %s" % form.get("server_id")}
            if path == "/api/disconnect.php":
                if self.sessions.pop(form.get("uid"), None) is None:
                    return {"success": "0", "message": "No session to end"}
                return {"success": "1", "message": "Session ended"}
            if path == "/api/add_feedback.php":
                if not form.get("title") or not form.get("description"):
                    return {"success": "0", "message": "Title and description are required"}
                self.feedback.append({"title": form["title"], "description": form["description"]})
                return {"success": "1", "message": "Thank you for your feedback!"}
        if (method, host, path) == ("POST", "raw.githubusercontent.com", "/sample-dev/sample-repo/master/version"):
            return {"success": "1", "data": {"androidVersion": str(data["androidVersion"])}}
        return None


def handler_for(backend):
    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            self.respond("GET")

        def do_POST(self):
            self.respond("POST")

        def respond(self, method):
            host = (self.headers.get("Host") or "").split(":")[0]
            length = int(self.headers.get("Content-Length") or 0)
            form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8")).items()}
            image = os.path.join(IMAGES, os.path.basename(self.path))
            if method == "GET" and self.path.startswith("/images/") and os.path.isfile(image):
                with open(image, "rb") as f:
                    self.send(200, "image/png", f.read())
                return
            try:
                body = backend.answer(method, host, self.path, form)
            except (ValueError, KeyError, TypeError) as error:  # a data file it can't answer from
                self.send(500, "application/json", json.dumps({"success": "0", "message": repr(error)}).encode("utf-8"))
                return
            status = 200 if body is not None else 404
            body = body if body is not None else {"success": "0", "message": "Not found"}
            self.send(status, "application/json", json.dumps(body).encode("utf-8"))

        def send(self, status, content_type, body):
            self.send_response(status)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

    return Handler


def make_certificate(folder):
    os.makedirs(folder, exist_ok=True)
    cert, key, store = (os.path.join(folder, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-subj", "/CN=India VPN backend stand-in",
                    "-addext", "subjectAltName=" + ",".join("DNS:" + h for h in HOSTS),
                    "-keyout", key, "-out", cert], check=True, capture_output=True)
    if os.path.exists(store):
        os.remove(store)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "backend", "-file", cert,
                    "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                   check=True, capture_output=True)
    return cert, key


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    parser.add_argument("--dir", default=os.path.join(HERE, "..", "..", ".backend"))
    parser.add_argument("--port", type=int, default=443)
    args = parser.parse_args()

    cert, key = make_certificate(args.dir)
    backend = Backend(args.data)
    backend.data()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler_for(backend))
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    print("ready", flush=True)
    try:
        sys.stdin.read()
    except KeyboardInterrupt:
        pass
    server.shutdown()


if __name__ == "__main__":
    main()
