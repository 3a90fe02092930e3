#!/usr/bin/env python3
"""Stand-in for the app's servers, on 127.0.0.1: the server list (GET /servers) and the account API
(GET /api/expiration?username=U) over HTTP, and a VPN server at each address of the list, speaking the
line protocol of stubs/org/infradead/libopenconnect/LibOpenConnect.java. Accounts, list and ports come
from the data file: python3 stubs/server.py [stubs/server_data.json]"""
import itertools, json, os, socketserver, sys, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

data = json.load(open(sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(__file__), "server_data.json")))
accounts = {account["username"]: account for account in data["accounts"]}
session_numbers = itertools.count(2)


class Http(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/servers":
            body = {key: data[key] for key in ("duServers", "etisalatServers", "wifiServers")}
        elif url.path == "/api/expiration":
            account = accounts.get(parse_qs(url.query).get("username", [""])[0])
            body = {"credit": account["credit"], "expiry": account["expiry"]} if account else {"error": "unknown username"}
        else:
            return self.send_error(404)
        payload = json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


class Vpn(socketserver.StreamRequestHandler):
    def handle(self):
        username, pin = (self.rfile.readline().decode().strip() for _ in range(2))
        account = accounts.get(username)
        if account is None or account["pin"] != pin:
            return self.wfile.write(b"ERR Wrong username or PIN\n")
        number = next(session_numbers)
        self.wfile.write(f"OK 10.8.{number >> 8 & 255}.{number & 255}\n".encode())
        for line in self.rfile:
            if line.strip() == b"PING":
                self.wfile.write(b"PONG\n")


socketserver.ThreadingTCPServer.allow_reuse_address = socketserver.ThreadingTCPServer.daemon_threads = True
servers = [ThreadingHTTPServer(("127.0.0.1", data["http_port"]), Http)] + [
    socketserver.ThreadingTCPServer(("127.0.0.1", int(entry["server"].split(":")[1])), Vpn)
    for entry in data["duServers"] + data["etisalatServers"] + data["wifiServers"]]
for server in servers:
    threading.Thread(target=server.serve_forever).start()
